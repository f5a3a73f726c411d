package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.standard.IDocumentProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * The base of the processors that work on one document.
 */
public abstract class CommonDocumentProcessor<R> extends CommonProcessor<R> implements IDocumentProcessor<R> {

	private final IDocument document;

	public CommonDocumentProcessor(IFactory factory, IDocument document) {
		super(factory);
		this.document = document;
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

}
