/*
 * Viewer that renders PIN reset instructions into one wrapping label. basicUpdateView shows a
 * simple text when no PIN entry is set. Otherwise it chooses between a retry-counter-only text and
 * a PIN-value text, both filled with the PIN label, the codec's minimum and maximum lengths, the
 * SPE timeout and the label of the resetting PIN. The message bundle is stored from
 * initMemberVariables' first argument.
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

public class CredentialResetterInstructionsViewer extends Viewer<IPinInfo> {

	private Label cLabel;

	private IMessageBundle messageBundle;

	public CredentialResetterInstructionsViewer(Composite parent, int style) {
		// Falls back to the package's own message bundle.
		this(parent, style, PACKAGE.Messages);
	}

	public CredentialResetterInstructionsViewer(Composite parent, int style,
			IMessageBundle bundle) {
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
					"CredentialResetterInstructionsPage.instructionsSimple", //$NON-NLS-1$
					new Object[] {});
		} else {
			String instructionsLabel = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			// Lengths are passed as strings; a codec allowing 4 to 12 characters gives "4" and
			// "12".
			String minPinLength = String.valueOf(pinCodec
					.getMinCharacters());
			String maxPinLength = String.valueOf(pinCodec
					.getMaxCharacters());
			String enforcedTimeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());

			// Requires a resetting PIN entry whenever a PIN entry is set; both texts take the same
			// five arguments in the same order.
			if (pinInfo.getResettingPinInfo().isResetRetryCounterOnly()) {
				instructions = getMessageBundle().getString(
						"CredentialResetterInstructionsPage.instructionsResetRetryCounter", //$NON-NLS-1$
						new Object[] { instructionsLabel, minPinLength,
								maxPinLength, enforcedTimeout,
								pinInfo.getResettingPinInfo().getLabel(), });
			} else {
				instructions = getMessageBundle().getString(
						"CredentialResetterInstructionsPage.instructionsResetPinValue", //$NON-NLS-1$
						new Object[] { instructionsLabel, minPinLength,
								maxPinLength, enforcedTimeout,
								pinInfo.getResettingPinInfo().getLabel(), });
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
