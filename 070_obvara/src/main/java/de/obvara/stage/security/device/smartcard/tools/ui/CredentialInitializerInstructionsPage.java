/*
 * Shows how to initialize a PIN with secure PIN entry. Each time the page becomes visible, it
 * reads the wizard's PIN entry and fills a wrapping label. The text also covers the transport PIN,
 * whose value is either held in the entry or must be typed by the user. Without an entry, a
 * general text is shown. The title and description are set once, on first display.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CredentialInitializerInstructionsPage
		extends
			AbstractSecurityWizardPage<CredentialInitializerWizard> {

	public static final String NAME = "CredentialChangerInstructionsPage";

	private Label cLabel;

	public CredentialInitializerInstructionsPage() {
		super(NAME);
	}

	@Override
	protected Control createControlBodyScrolled(Composite parent) {
		cLabel = new Label(parent, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cLabel.setLayoutData(gd);
		return cLabel;
	}

	@Override
	public boolean isPageComplete() {
		return super.isPageComplete();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		IPinInfo pinInfo = ((CredentialInitializerWizard) getWizard()).getPinInfo();
		String instructions;
		if (pinInfo == null) {
			instructions = getString(
							"CredentialInitializerInstructionsPage.instructionsSimple",
							new Object[0]);
		} else {
			String label = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			String minLength = String.valueOf(pinCodec.getMinCharacters());
			String maxLength = String.valueOf(pinCodec.getMaxCharacters());
			// The transport label and length are computed in every case but only used in the
			// branch where the user must enter the transport PIN.
			String transportLabel = pinInfo.getTransportLabel();
			String transportLength = String.valueOf(pinInfo
					.getTransportLength());
			String speTimeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());
			// A null transport value means the user has to type the transport PIN, so the text
			// also gives its label and length. With a stored value, only the new PIN's label,
			// length range and timeout are listed.
			if (pinInfo.getTransportValue() == null) {
				instructions = getString(
								"CredentialInitializerInstructionsPage.instructionsEnterTransport",
								new Object[] { label, minLength, maxLength, speTimeout,
										transportLabel, transportLength });
			} else {
				instructions = getString(
								"CredentialInitializerInstructionsPage.instructionsStaticTransport",
								new Object[] { label, minLength, maxLength, speTimeout });
			}
		}
		// The text is rebuilt on every display, so a PIN chosen after the first visit is
		// reflected.
		cLabel.setText(instructions);
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// The title and description use the entry's label, or "PIN" when no entry is chosen yet.
		// They are set only on the first display.
		String pinLabel = ((CredentialInitializerWizard) getWizard()).getPinInfo() == null ? "PIN"
				: ((CredentialInitializerWizard) getWizard()).getPinInfo().getLabel();
		setTitle(getString(
				"CredentialInitializerInstructionsPage.title", new Object[] { pinLabel }));
		setDescription(getString(
				"CredentialInitializerInstructionsPage.description", new Object[] { pinLabel }));
	}

}
