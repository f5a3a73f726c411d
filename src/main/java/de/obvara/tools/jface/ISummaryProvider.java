package de.obvara.tools.jface;

/**
 * Something that sums up what a user chose in it (a wizard, a page), as text for a summary page.
 */
public interface ISummaryProvider {

	/**
	 * The summary text; empty when there is nothing to say.
	 */
	public String getSummary();
}
