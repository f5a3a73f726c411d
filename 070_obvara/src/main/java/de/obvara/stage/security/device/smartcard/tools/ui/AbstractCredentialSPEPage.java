/*
 * Base wizard page for the secure-PIN-entry step. It shows a wrapping instructions label in its
 * body and a Finish hint in its footer. Any exception stored on the wizard is shown as the page
 * error, and the title is built from the PIN entry held by the wizard. The instructions text must
 * be set through setInstructions before the control is created.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractCredentialSPEPage extends CommonWizardPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private Label instructionsLabel;

	private String instructions;

	private Label credentialStatusLabel;

	public AbstractCredentialSPEPage(String paramName) {
		super(paramName);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayout bodyLayout = new GridLayout(1, false);
		SWTTools.configureLayout(bodyLayout, false);
		body.setLayout(bodyLayout);
		instructionsLabel = new Label(body, SWT.WRAP);
		GridData instructionsGd = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		// The width hint gives the wrapping label a fixed preferred width, so long instructions
		// wrap instead of widening the dialog.
		instructionsGd.widthHint = 500;
		instructionsLabel.setLayoutData(instructionsGd);
		// If setInstructions has not been called yet, a null text is passed here, and SWT's
		// Label.setText rejects null.
		instructionsLabel.setText(instructions);
		credentialStatusLabel = new Label(body, SWT.WRAP);
		GridData credentialStatusGd = new GridData(SWT.BEGINNING, SWT.TOP,
				false, false);
		credentialStatusGd.verticalIndent = 10;
		credentialStatusLabel.setLayoutData(credentialStatusGd);
		return body;
	}

	@Override
	protected void createControlFooterContent(Composite footerComposite) {
		Label label = new Label(footerComposite, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false,
				false));
		// The footer text is looked up under the page name plus ".footer", with the Finish button
		// label as the format argument.
		label.setText(Msg.getString(getName() + ".footer",
				IDialogConstants.FINISH_LABEL));
	}

	protected void displayErrorMessageIfPresent() {
		// Mirrors the wizard's stored exception: the page shows its localized message, or clears
		// the error when there is none.
		if (getExtendedWizard().getException() != null) {
			setErrorMessage(getExtendedWizard().getException()
					.getLocalizedMessage());
		} else {
			setErrorMessage(null);
		}
	}

	@Override
	public String getErrorMessage() {
		// A pending wizard exception takes priority over any error message set on the page itself.
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		}
		return super.getErrorMessage();
	}

	public String getInstructions() {
		return instructions;
	}

	protected IPinInfo getPinInfo() {
		return ((AbstractCredentialWizard) getWizard()).getPinInfo();
	}

	@Override
	public boolean isPageComplete() {
		// Counts as complete as soon as its control is visible, so Finish becomes available on
		// reaching the page. The control must already exist for this call.
		return getControl().isVisible();
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// The exception is cleared before the display is refreshed, so committing wipes the error
		// left by an earlier attempt.
		getWizard().clearException();
		displayErrorMessageIfPresent();
		return true;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		displayErrorMessageIfPresent();
		updateTitle();
		// The container is asked to refresh after the page's own error and title have changed, so
		// it shows the new values.
		getContainer().updateMessage();
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	protected void updateTitle() {
		// Reads the PIN entry from the wizard's arguments. If none is set, getLabel is called on
		// null.
		setTitle(StringTools.capitalize(Msg.getString(getName() + ".title",
				getPinInfo().getLabel())));
	}

}
