package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

/**
 * A {@link IConversion} with do-nothing implementations.
 */
public class AbstractConversion implements IConversion {

	/**
	 * Subclasses override only the hook they need. Each hook here leaves the document unchanged.
	 */
	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		// the default implementation does nothing
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		// the default implementation does nothing
	}

}
