package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that navigation can pass over: skipped (the user may ask to see it) or hidden.
 */
public interface ISkipSupportPage extends IWizardPage {

	/**
	 * True when the page is never shown.
	 */
	public boolean isHidden();

	/**
	 * True when the page is passed over unless the wizard shows skipped pages.
	 */
	public boolean isSkipPage();
}
