package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

/**
 * A conversion step on a PDF document that may register with the document
 * walker.
 */
public interface IConversion {

	/**
	 * Initialize this conversion. If a conversion wants to capture properties of
	 * a document model, it may add specific visitors to the document walker
	 * here and collect the needed state.
	 * 
	 * @param document
	 *            The PDF document model visited by the document walker.
	 * @param walker
	 *            The shared document walker (you may add visitors).
	 * 
	 */
	void initialize(PDDocument document,
			de.obvara.stage.pdfalive.util.pdf.DocumentWalker walker);

	/**
	 * Write detected changes back to the PDF document model.
	 * 
	 * @param document
	 *            The PDF document model visited by the document walker.
	 * @param loadWarnings
	 *            The warnings collected while loading the document.
	 * @param fontProfiles
	 *            The profiles of the fonts in the document.
	 */
	void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles);

}
