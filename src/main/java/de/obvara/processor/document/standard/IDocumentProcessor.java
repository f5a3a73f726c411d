package de.obvara.processor.document.standard;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor that works on one document (signs, encrypts, converts it...).
 */
public interface IDocumentProcessor<R> extends IProcessor<R> {

	public IDocument getDocument();

}
