package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * Creates the signature container of a document (its embedded signatures, or the signatures a
 * detached signature document holds); documents offer it as an adapter.
 */
public interface ISignatureContainerFactory {

	/**
	 * @return the container, null if the document holds none
	 */
	public ISignatureContainer createSignatureContainer(IDocument document, IArgs args) throws IOException;

}
