package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page that is told about the dialog's buttons ({@link ExtendedWizardDialog}) and may veto
 * them, and that can be skipped or hidden.
 */
public abstract class ExtendedWizardPage extends WizardPage implements ISkipSupportPage, ISummaryProvider {

	private boolean hidden;

	private boolean skip;

	protected ExtendedWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Called before the dialog goes back; false keeps the page.
	 */
	protected boolean backPressed() {
		return true;
	}

	/**
	 * Called before the dialog is cancelled; false keeps it open.
	 */
	protected boolean cancelPressed() {
		return true;
	}

	/**
	 * Called before the wizard finishes; false keeps the page.
	 */
	protected boolean finishPressed() {
		return true;
	}

	/**
	 * Press the dialog's Next button, as the user would (nothing outside an
	 * {@link ExtendedWizardDialog}).
	 */
	protected void doNextPressed() {
		if (getContainer() instanceof ExtendedWizardDialog) {
			((ExtendedWizardDialog) getContainer()).doNextPressed();
		}
	}

	public String getSummary() {
		return ""; //$NON-NLS-1$
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Skipped when marked so, or when the wizard wants it skipped, unless the wizard shows skipped
	 * pages.
	 */
	public boolean isSkipPage() {
		IWizard wizard = getWizard();
		if (wizard instanceof ISkipSupportWizard) {
			ISkipSupportWizard sw = (ISkipSupportWizard) wizard;
			if (sw.isShowSkippedPages()) {
				return false;
			}
			return skip || sw.isSkipPage(this);
		}
		return skip;
	}

	/**
	 * Called before the dialog moves to the next page; false keeps the page.
	 */
	protected boolean nextPressed() {
		return true;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setSkipPage(boolean skip) {
		this.skip = skip;
	}
}
