package de.obvara.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The {@link ISignedDocument} of a document. It is kept as an attribute of the document, so every
 * processor working on the same document sees the same signature containers.
 */
public class SignedDocument implements ISignedDocument {

	public static final Attribute ATTR_SIGNEDDOCUMENT = new Attribute("signedDocument"); //$NON-NLS-1$

	/**
	 * The signed document registered for document, created and registered when there is none.
	 */
	static public ISignedDocument getSignedDocument(IDocument document) {
		synchronized (document) {
			ISignedDocument result = lookupSignedDocument(document);
			if (result == null) {
				result = new SignedDocument(document);
				document.setAttribute(ATTR_SIGNEDDOCUMENT, result);
			}
			return result;
		}
	}

	/**
	 * The signed document registered for document, or null.
	 */
	static public ISignedDocument lookupSignedDocument(IDocument document) {
		if (document == null) {
			return null;
		}
		Object value = document.getAttribute(ATTR_SIGNEDDOCUMENT);
		return value instanceof ISignedDocument ? (ISignedDocument) value : null;
	}

	private final IDocument document;

	private final List<ISignatureContainer> signatureContainers = new ArrayList<>();

	public SignedDocument(IDocument document) {
		this.document = document;
	}

	/**
	 * Adds the container unless it (the same object) is already there; null is ignored.
	 */
	@Override
	public synchronized void addSignatureContainer(ISignatureContainer signatureContainer) {
		if (signatureContainer == null) {
			return;
		}
		for (ISignatureContainer present : signatureContainers) {
			if (present == signatureContainer) {
				return;
			}
		}
		signatureContainers.add(signatureContainer);
	}

	@Override
	public synchronized Iterator<ISignatureContainer> containerIterator() {
		return new ArrayList<>(signatureContainers).iterator();
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

}
