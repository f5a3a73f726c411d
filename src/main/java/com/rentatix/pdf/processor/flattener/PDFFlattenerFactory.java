/*
 * Creates a flattening processor for the document handed over by the base factory. The args are
 * not read here, so every processor this factory makes runs the same PDFFlattener logic.
 */
package com.rentatix.pdf.processor.flattener;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for {@link PDFFlattener} instances, working on the PDF in the argument "document".
 */
public class PDFFlattenerFactory extends CommonDocumentProcessorFactory {

	/**
	 * The id is written out as a literal rather than taken from the class, so moving or renaming
	 * the class leaves it unchanged.
	 */
	public static final String ID = "com.rentatix.pdf.processor.flattener.PDFFlattenerFactory";

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) throws ObjectCreationException {
		return new PDFFlattener(this, doc);
	}
}
