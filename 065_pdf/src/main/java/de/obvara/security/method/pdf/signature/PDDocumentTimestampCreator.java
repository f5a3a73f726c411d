/*
 * Reuses the inherited signing flow with an encoder that must be a DSERFC3161, and starts each
 * signature from a document timestamp dictionary instead of a plain signature dictionary.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocumentTimeStamp;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A {@link CommonPDDocumentSigner} creating document timestamps.
 * 
 */
public class PDDocumentTimestampCreator extends CommonPDDocumentSigner {

	protected static final ILogger Log = PACKAGE.Log;

	public PDDocumentTimestampCreator(DSERFC3161 signatureEncoder) {
		super(signatureEncoder);
	}

	@Override
	protected PDSignature basicCreatePDSignature() {
		return (PDDocumentTimeStamp) PDDocumentTimeStamp.META.createNew();
	}
}
