/*
 * Shows how to change a PIN with secure PIN entry. Each time the page becomes visible, it reads
 * the wizard's PIN entry and fills a wrapping label. With an entry, the text includes its label,
 * its length range from the PIN codec and the environment's secure-entry timeout; without one, a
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

public class CredentialChangerInstructionsPage extends
		AbstractSecurityWizardPage<CredentialChangerWizard> {

	public static final String NAME = "CredentialChangerInstructionsPage";

	private Label cLabel;

	public CredentialChangerInstructionsPage() {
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
	protected void pageVisible() {
		super.pageVisible();
		IPinInfo pinInfo = ((CredentialChangerWizard) getWizard()).getPinInfo();
		String instructions;
		// Without a chosen entry there is no codec or label to report, so the simple text is used.
		if (pinInfo == null) {
			instructions = getString(
					"CredentialChangerInstructionsPage.instructionsSimple",
					new Object[0]);
		} else {
			String label = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			// The minimum and maximum are given as strings, in this order: label, minimum,
			// maximum, timeout. The message key expects its arguments in that order.
			String minLength = String.valueOf(pinCodec.getMinCharacters());
			String maxLength = String.valueOf(pinCodec.getMaxCharacters());
			String speTimeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());
			instructions = getString(
					"CredentialChangerInstructionsPage.instructionsFull",
					new Object[] { label, minLength, maxLength, speTimeout });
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
		String pinLabel = ((CredentialChangerWizard) getWizard()).getPinInfo() == null ? "PIN"
				: ((CredentialChangerWizard) getWizard()).getPinInfo().getLabel();
		setTitle(getString(
				"CredentialChangerInstructionsPage.title", new Object[] { pinLabel }));
		setDescription(getString(
				"CredentialChangerInstructionsPage.description", new Object[] { pinLabel }));
	}

}
