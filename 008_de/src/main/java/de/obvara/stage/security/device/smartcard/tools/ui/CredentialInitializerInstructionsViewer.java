/*
 * Viewer that renders PIN initialization instructions into a single wrapping label.
 * basicUpdateView picks one of three message keys: a simple text when no PIN entry is set, a
 * transport-entry text when the entry has no transport value, and a static-transport text
 * otherwise. The message bundle is stored by initMemberVariables from its first argument and read
 * through getMessageBundle.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A {@link Viewer} implementation that shows the instructions for
 * initializing the PIN of an {@link IPinInfo}.
 * 
 */
public class CredentialInitializerInstructionsViewer extends
		Viewer<IPinInfo> {

	private Label cLabel;

	private IMessageBundle messageBundle;

	public CredentialInitializerInstructionsViewer(Composite parent, int style) {
		// Falls back to the package's own message bundle.
		this(parent, style, PACKAGE.Messages);
	}

	public CredentialInitializerInstructionsViewer(Composite parent,
			int style, IMessageBundle bundle) {
		super(parent, style, bundle);
		// init is called after the superclass constructor, once the bundle has been handed over.
		init();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		cLabel = new Label(parent, SWT.WRAP);
		return cLabel;
	}

	@Override
	protected void basicUpdateView() {
		IPinInfo pinInfo = getValue();

		String instructions;
		if (pinInfo == null) {
			instructions = getMessageBundle().getString(
					"CredentialInitializerInstructionsPage.instructionsSimple", //$NON-NLS-1$
					new Object[] {});
		} else {
			String instructionsLabel = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			// Lengths come from the PIN codec and are passed as strings; a codec with 6 and 8
			// characters gives "6" and "8".
			String minPinLength = String.valueOf(pinCodec
					.getMinCharacters());
			String maxPinLength = String.valueOf(pinCodec
					.getMaxCharacters());
			String transportLabel = pinInfo.getTransportLabel();
			String transportLength = String.valueOf(pinInfo
					.getTransportLength());
			// The SPE timeout is a global setting from the smartcard environment, not a property
			// of the PIN entry.
			String enforcedTimeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());

			// With no transport value the text also needs the transport label and length as its
			// fifth and sixth arguments; the static case uses only the first four.
			if (pinInfo.getTransportValue() == null) {
				instructions = getMessageBundle().getString(
						"CredentialInitializerInstructionsPage.instructionsEnterTransport", //$NON-NLS-1$
						new Object[] { instructionsLabel, minPinLength,
								maxPinLength, enforcedTimeout, transportLabel,
								transportLength, });
			} else {
				instructions = getMessageBundle().getString(
						"CredentialInitializerInstructionsPage.instructionsStaticTransport", //$NON-NLS-1$
						new Object[] { instructionsLabel, minPinLength,
								maxPinLength, enforcedTimeout, });
			}
		}
		cLabel.setText(instructions);
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	@Override
	protected void initMemberVariables(Object... args) {
		// With no arguments the bundle stays null, and basicUpdateView would then fail.
		if (args.length > 0) {
			this.messageBundle = (IMessageBundle) args[0];
		}
	}
}
