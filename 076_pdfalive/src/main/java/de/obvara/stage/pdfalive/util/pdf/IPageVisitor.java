package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.pd.PDPage;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;

/**
 * An interface for the {@link DocumentWalker} that gets notified for each page
 *
 */
public interface IPageVisitor {

	/**
	 * Called for each page
	 *
	 * @param page
	 * @param profile
	 */
	void visitPage(PDPage page, ContentStreamProfile profile);

}
