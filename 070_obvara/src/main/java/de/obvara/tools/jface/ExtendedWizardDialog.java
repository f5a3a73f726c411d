package de.obvara.tools.jface;

import de.obvara.tools.message.MessageBundle;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Supports {@link ExtendedWizard}.
 * 
 */
public class ExtendedWizardDialog extends WizardDialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public ExtendedWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	/**
	 * @see WizardDialog#backPressed()
	 */
	protected void backPressed() {
		if (isBackPressedOk()) {
			super.backPressed();
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		if (isCancelPressedOk()) {
			super.cancelPressed();
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if (getWizard() instanceof ISkipSupportWizard) {
			ISkipSupportWizard sw = (ISkipSupportWizard) getWizard();
			// The "show all" checkbox exists only while some page is skipped at the time the
			// button bar is built.
			if (sw.hasSkippedPages()) {

				parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
						false));
				// bump up the button bar column
				((GridLayout) parent.getLayout()).numColumns++;

				Button showAll = new Button(parent, SWT.CHECK);
				showAll.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
						false));
				showAll
						.setText(Msg.getString("ExtendedWizardDialog.ShowAllPagesLabel")); //$NON-NLS-1$
				showAll.setSelection(sw.isShowSkippedPages());
				showAll.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						onShowAllSelected();
					}

				});
			}
		}
		// Called after the checkbox is made, so the checkbox is the bar's first control.
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Convenience method to fire the back button.
	 */
	public void doBackPressed() {
		backPressed();
	}

	/**
	 * Convenience method to fire the cancel button.
	 */
	public void doCancelPressed() {
		cancelPressed();
	}

	/**
	 * Convenience method to fire the finish button.
	 */
	public void doFinishPressed() {
		finishPressed();
	}

	/**
	 * Convenience method to fire the next button.
	 */
	public void doNextPressed() {
		nextPressed();
	}

	/**
	 * @see WizardDialog#finishPressed()
	 */
	protected void finishPressed() {
		if (isFinishPressedOk()) {
			super.finishPressed();
		}
	}

	/**
	 * @see org.eclipse.jface.window.Window#handleShellCloseEvent()
	 */
	protected void handleShellCloseEvent() {
		// The page's answer is ignored here. The shell closes even when the page refuses cancel.
		isCancelPressedOk();
		super.handleShellCloseEvent();
	}

	/**
	 * Is the back button pressed ok?
	 * 
	 * @return boolean
	 */
	protected boolean isBackPressedOk() {
		IWizardPage currentPage = getCurrentPage();
		if (currentPage instanceof ExtendedWizardPage) {
			return ((ExtendedWizardPage) currentPage).backPressed();
		}
		return true;
	}

	/**
	 * Is the cancel button pressed ok?
	 * 
	 * @return boolean
	 */
	protected boolean isCancelPressedOk() {
		boolean ok = true;
		if (getCurrentPage() instanceof ExtendedWizardPage) {
			ExtendedWizardPage page = (ExtendedWizardPage) getCurrentPage();
			ok = page.cancelPressed();
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is the finish button pressed ok?
	 * 
	 * @return boolean
	 */
	protected boolean isFinishPressedOk() {
		boolean ok = true;
		if (getCurrentPage() instanceof ExtendedWizardPage) {
			ExtendedWizardPage page = (ExtendedWizardPage) getCurrentPage();
			ok = page.finishPressed();
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is the next button pressed ok?
	 * 
	 * @return boolean
	 */
	protected boolean isNextPressedOk() {
		IWizardPage currentPage = getCurrentPage();
		if (currentPage instanceof ExtendedWizardPage) {
			return ((ExtendedWizardPage) currentPage).nextPressed();
		}
		return true;
	}

	/**
	 * @see WizardDialog#nextPressed()
	 */
	protected void nextPressed() {
		if (isNextPressedOk()) {
			super.nextPressed();
		}
	}

	/**
	 * A handler method called whenever the 'show all' checkbox is toggled.
	 * 
	 */
	protected void onShowAllSelected() {
		boolean state = ((ISkipSupportWizard) getWizard()).isShowSkippedPages();
		((ISkipSupportWizard) getWizard()).setShowSkippedPages(!state);
		// Toggling changes which pages are visible, so the dialog restarts from the starting page.
		setRememberPreviousPage(false);
		IWizardPage page = getCurrentPage();
		if (page instanceof ExtendedWizardPage) {
			((ExtendedWizardPage) page).backPressed();
		}
		showPage(getWizard().getStartingPage());
	}

	/**
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open() {
		// With no starting page the dialog is never shown. Finish runs at once and its return code
		// is returned.
		if (getWizard().getStartingPage() == null) {
			finishPressed();
			return getReturnCode();
		}
		return super.open();
	}

}
