/*
 * Resolves the signature container for a timestamp response and the document it signs. It first
 * asks CMSSignatureContainer for a container built from the signed document and the response's
 * locator. If none is found, it builds a TimestampTokenContainer directly from the response's CMS
 * and gives it the same locator.
 */
package de.obvara.security.document.type.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.processor.validation.ExternallySignedDocumentResolver;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * This resolver creates the signature container for an
 * {@link RFC3161Document} (a timestamp response) and its signed document.
 * 
 */
public class RFC3161SignedDocumentResolver extends
		ExternallySignedDocumentResolver<RFC3161Document> {

	private static RFC3161SignedDocumentResolver Instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	static public RFC3161SignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new RFC3161SignedDocumentResolver();
		}
		return Instance;
	}

	@Override
	protected ISignatureContainer createSignatureContainer(
			IDocument signedDataDoc, RFC3161Document rfc3161Document)
			throws IOException {
		ISignatureContainer signatureContainer = CMSSignatureContainer
				.getSignatureContainer(signedDataDoc,
						rfc3161Document.getLocator());
		if (signatureContainer == null) {
			// no CMS container found, wrap the timestamp token in a
			// container of its own
			CMS tsResponse = (CMS) rfc3161Document.getImpl();
			ITimestampToken timestampToken = TimestampToken
					.create(tsResponse);
			TimestampTokenContainer tsContainer = new TimestampTokenContainer(
					tsResponse, timestampToken);
			// The fallback container gets the response document's locator, so it points at the
			// same source as the CMS-based container would.
			tsContainer.setLocator(rfc3161Document
					.getLocator());
			signatureContainer = tsContainer;
		}
		return signatureContainer;
	}

}
