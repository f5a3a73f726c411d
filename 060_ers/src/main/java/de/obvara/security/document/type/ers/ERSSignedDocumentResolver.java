/*
 * Supplies the signature container for an ERS document that signs data held elsewhere. It first
 * asks EvidenceRecordContainer for a container matching the signed document and the record's
 * locator. If none is found, it builds a new container around the record itself. A lazily created
 * shared instance is available through get().
 */
package de.obvara.security.document.type.ers;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.processor.validation.ExternallySignedDocumentResolver;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * Resolves the signature container for an externally stored evidence
 * record.
 * 
 */
public class ERSSignedDocumentResolver extends
		ExternallySignedDocumentResolver<ERSDocument> {

	private static ERSSignedDocumentResolver Instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static ERSSignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new ERSSignedDocumentResolver();
		}
		return Instance;
	}

	@Override
	protected ISignatureContainer createSignatureContainer(
			IDocument signedDataDoc, ERSDocument signatureDocument)
			throws IOException {
		ISignatureContainer container = EvidenceRecordContainer
				.getSignatureContainer(signedDataDoc, signatureDocument
						.getLocator());
		// Fallback: the new container wraps the document's parsed record, and its locator is set
		// so it stays tied to the evidence record file.
		if (container == null) {
			EvidenceRecordContainer erContainer = new EvidenceRecordContainer(
					(IEvidenceRecord) signatureDocument.getImpl());
			erContainer.setLocator(signatureDocument.getLocator());
			container = erContainer;
		}
		return container;
	}
}
