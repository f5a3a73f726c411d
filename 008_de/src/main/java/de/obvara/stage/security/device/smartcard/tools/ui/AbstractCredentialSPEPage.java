/*
 * Base wizard page that shows a wrapping instruction text above a status label, adds a footer hint
 * and mirrors the wizard's current exception as the page's error message. The instruction text
 * must be stored with setInstructions before createControlBody runs, because it is copied into the
 * label only there. Each time the page becomes visible it refreshes the error message, sets a
 * title from the "<pageName>.title" message with the wizard's PIN label, and asks the container to
 * redraw the message. A successful commit clears the wizard's exception, so the next page starts
 * without an error.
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

	/**
	 * Shared bundle used for the footer and title lookups; keys are built from the page name.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	private Label instructionsLabel;

	/**
	 * Copied into instructionsLabel once when the body is created; setInstructions does not touch
	 * an existing label.
	 */
	private String instructions;

	private Label credentialStatusLabel;

	public AbstractCredentialSPEPage(String pageName) {
		super(pageName);
	}

	@Override
	protected Control createControlBody(final Composite parent) {
		Composite parentComp = new Composite(parent, SWT.NONE);
		GridLayout compLayout = new GridLayout(1, false);

		SWTTools.configureLayout(compLayout, false);

		parentComp.setLayout(compLayout);

		instructionsLabel = new Label(parentComp, SWT.WRAP);
		GridData labelLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		// A wrapping label needs a width hint, otherwise SWT sizes it to its text on one line and
		// nothing wraps.
		labelLayoutData.widthHint = 500;
		instructionsLabel.setLayoutData(labelLayoutData);
		// SWT's Label.setText rejects null, so setInstructions has to be called before the
		// controls are built.
		instructionsLabel.setText(instructions);

		credentialStatusLabel = new Label(parentComp, SWT.WRAP);
		GridData statusLayoutData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		statusLayoutData.verticalIndent = 10;
		credentialStatusLabel.setLayoutData(statusLayoutData);
		return parentComp;
	}

	@Override
	protected void createControlFooterContent(Composite composite) {
		Label hintText = new Label(composite, SWT.WRAP);
		hintText.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		String pageName = getName();
		// For a page named "Pin" the key is "Pin.footer", with the Finish button label passed as
		// the only argument.
		String message = Msg.getString(pageName + ".footer", //$NON-NLS-1$
				new Object[] { IDialogConstants.FINISH_LABEL });
		hintText.setText(message);
	}

	/**
	 * Passing null clears a previously shown error once the wizard no longer holds an exception.
	 */
	protected void displayErrorMessageIfPresent() {
		if (getExtendedWizard().getException() != null) {
			setErrorMessage(getExtendedWizard().getException()
					.getLocalizedMessage());
		} else {
			setErrorMessage(null);
		}
	}

	/**
	 * Returns the message that is displayed as the error message of this page.
	 * 
	 * <p>
	 * It will show the active Exception's message, if it exists and return the
	 * pages error message otherwise.
	 * </p>
	 */
	@Override
	public String getErrorMessage() {
		// The exception takes priority, so its message stays visible even if the stored page
		// message was set to null.
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		}
		return super.getErrorMessage();
	}

	public String getInstructions() {
		return instructions;
	}

	protected IPinInfo getPinInfo() {
		// The cast requires the page to sit in an AbstractCredentialWizard; any other wizard gives
		// a ClassCastException.
		return ((AbstractCredentialWizard) getWizard()).getPinInfo();
	}

	public boolean isPageComplete() {
		// Complete only while the control is visible, so the page cannot finish before it has been
		// shown; the control must already exist.
		return getControl().isVisible();
	}

	@Override
	protected boolean pageCommit() {
		// The exception is cleared only after the superclass commit succeeds, so a failed commit
		// keeps its error on screen.
		if (!super.pageCommit()) {
			return false;
		}
		getWizard().clearException();
		displayErrorMessageIfPresent();
		return true;
	}

	/**
	 * Shows the active exception's message, if any, and sets the title from
	 * 
	 * <pre>
	 * &quot;&lt;pageName&gt;.title&quot;
	 * </pre>
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		displayErrorMessageIfPresent();
		// Runs after the error refresh so the title and message are both current before the
		// container redraws.
		updateTitle();
		getContainer().updateMessage();
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	protected void updateTitle() {
		// The PIN label from getPinInfo fills the message's argument, and the result is
		// capitalized; a null PIN entry would fail here.
		setTitle(StringTools.capitalize(Msg.getString(getName() + ".title", //$NON-NLS-1$
				new Object[] { getPinInfo().getLabel() })));
	}

}
