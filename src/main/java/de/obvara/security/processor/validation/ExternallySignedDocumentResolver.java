package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * Resolves the signature container of a detached signature document (an evidence record, a
 * timestamp response, ...) for the document it signs, and registers it with that document's
 * signed document.
 *
 * @param <D>
 *            the type of the signature document
 */
public abstract class ExternallySignedDocumentResolver<D extends IDocument> {

	protected abstract ISignatureContainer createSignatureContainer(IDocument signedDataDoc, D signatureDocument)
			throws IOException;

	/**
	 * The container of signatureDocument over signedDataDoc, registered with the signed document
	 * of signedDataDoc; null if there is none.
	 */
	public ISignatureContainer resolve(IDocument signedDataDoc, D signatureDocument) throws IOException {
		ISignatureContainer container = createSignatureContainer(signedDataDoc, signatureDocument);
		if (container != null && signedDataDoc != null) {
			SignedDocument.getSignedDocument(signedDataDoc).addSignatureContainer(container);
		}
		return container;
	}

}
