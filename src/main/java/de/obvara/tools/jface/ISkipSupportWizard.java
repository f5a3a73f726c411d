package de.obvara.tools.jface;

/**
 * A wizard whose pages may be skipped; the user can choose to see the skipped pages too.
 */
public interface ISkipSupportWizard {

	public boolean hasSkippedPages();

	public boolean isShowSkippedPages();

	/**
	 * True when the wizard wants the page skipped.
	 */
	public boolean isSkipPage(ISkipSupportPage page);

	public void setShowSkippedPages(boolean show);

	public void setSkipPage(ISkipSupportPage page, boolean skip);
}
