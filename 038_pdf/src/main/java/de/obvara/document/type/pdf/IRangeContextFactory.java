package de.obvara.document.type.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.tools.range.IRangeContext;

/**
 * A factory to create a IRangeContext instance on demand for a specific
 * document.
 * 
 * 
 */
public interface IRangeContextFactory {
	/**
	 * Create a range context for document
	 * 
	 * @param document
	 *            The requesting document
	 * 
	 * @return An instance of IRange context providing the page range.
	 */
	public IRangeContext createRangeContext(IDocument document);

}
