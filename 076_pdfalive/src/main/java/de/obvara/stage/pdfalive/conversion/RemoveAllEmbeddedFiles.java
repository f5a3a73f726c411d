package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDEmbeddedFile;

/**
 * An {@link EmbeddedFileConversion} that removes all embedded files.
 */
public class RemoveAllEmbeddedFiles extends EmbeddedFileConversion {

	/**
	 * Every embedded file is removed, whatever its name or content.
	 */
	@Override
	protected Action convertEmbeddedFile(String fileName, PDEmbeddedFile embeddedFile) {
		return Action.REMOVE;
	}
}
