package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;

/**
 * The JFace wizard dialog as the base of this package's dialogs, with control over whether the page
 * shown next remembers the page it came from.
 */
public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

	private boolean rememberPreviousPage = true;

	public WizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	/**
	 * False makes the next page shown start without a previous page (Back leads nowhere from it),
	 * e.g. when the dialog restarts from its first page; later pages are remembered again.
	 */
	public void setRememberPreviousPage(boolean rememberPreviousPage) {
		this.rememberPreviousPage = rememberPreviousPage;
	}

	@Override
	public void showPage(IWizardPage page) {
		super.showPage(page);
		if (!rememberPreviousPage) {
			rememberPreviousPage = true;
			if (page != null) {
				page.setPreviousPage(null);
				updateButtons();
			}
		}
	}
}
