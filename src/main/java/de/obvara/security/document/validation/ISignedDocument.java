package de.obvara.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;

import java.util.Iterator;

/**
 * A document together with the signature containers known for it (embedded signatures as well
 * as detached ones, e.g. evidence records or timestamp responses).
 */
public interface ISignedDocument {

	public void addSignatureContainer(ISignatureContainer signatureContainer);

	public Iterator<ISignatureContainer> containerIterator();

	public IDocument getDocument();

}
