package de.obvara.document.aspect;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the aspects of one type for the documents it supports.
 */
public interface IAspectProvider {

	public IAspect getAspect(IDocument document, IArgs args);

	public IAspectType getType();

	public boolean supports(IDocument document);

}
