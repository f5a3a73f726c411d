/*
 * Wizard page that shows the requirements on the PIN value for a reset. Its only widget is a
 * wrapping label built in the scrolled body. The text is rebuilt from the wizard's currently
 * selected PIN each time the page is shown, so a change made on the earlier selection page is
 * reflected. The title and description are set once, on first display.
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

/**
 * A wizard page that displays requirements on a PIN code. The PIN used is taken
 * from the selected PIN info in the wizard itself.
 * 
 */
public class CredentialResetterInstructionsPage extends
		AbstractSecurityWizardPage<CredentialResetterWizard> {

	public static final String NAME = "CredentialChangerInstructionsPage";

	private Label cLabel;

	public CredentialResetterInstructionsPage() {
		super(NAME);
	}

	@Override
	protected Control createControlBodyScrolled(Composite container) {
		// The label fills the body in both directions, so long wrapped instructions use all the
		// available space.
		cLabel = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cLabel.setLayoutData(gd);
		return cLabel;
	}

	@Override
	public boolean isPageComplete() {
		// page completion enables the FINISH button
		return super.isPageComplete();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		IPinInfo pinInfo = getWizard().getPinInfo();
		String instructions;
		// With no PIN chosen there is nothing to fill in, so a generic text without placeholders
		// is used.
		if (pinInfo == null) {
			instructions = getString("CredentialResetterInstructionsPage.instructionsSimple");
		} else {
			String pinName = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			String minLen = String.valueOf(pinCodec.getMinCharacters());
			String maxLen = String.valueOf(pinCodec.getMaxCharacters());
			String timeOut = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());
			// Both messages get the same five arguments in the same order: PIN label, minimum
			// length, maximum length, timeout and label of the resetting PIN. They differ only in
			// whether just the retry counter or the PIN value is reset.
			if (pinInfo.getResettingPinInfo().isResetRetryCounterOnly()) {
				instructions = getString("CredentialResetterInstructionsPage.instructionsResetRetryCounter",new Object[] {
								pinName, minLen, maxLen, timeOut,
								pinInfo.getResettingPinInfo().getLabel() });
			} else {
				instructions = getString("CredentialResetterInstructionsPage.instructionsResetPinValue",new Object[] {
								pinName, minLen, maxLen, timeOut,
								pinInfo.getResettingPinInfo().getLabel() });
			}
		}
		cLabel.setText(instructions);
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// Fallback label used when the wizard holds no PIN yet.
		String pinName = "PIN";

		if (getWizard().getPinInfo() != null) {
			pinName = getWizard().getPinInfo().getLabel();
		}
		setTitle(getString("CredentialResetterInstructionsPage.title",new Object[] { pinName }));
		setDescription(getString("CredentialResetterInstructionsPage.description",new Object[] { pinName }));
	}

}
