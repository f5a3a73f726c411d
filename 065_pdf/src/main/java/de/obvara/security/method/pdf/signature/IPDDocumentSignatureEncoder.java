package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.tools.conversation.IConversation;

public interface IPDDocumentSignatureEncoder {

	/**
	 * In DSECMSBased this may be a pending conversation that fills /Contents only after signing
	 * has finished.
	 */
	IConversation<PDFSignatureContainer> getConversation();

	/**
	 * Handle the initialization of the signature field before first use. Clients
	 * use this to initialize the filter names or any other values that must be
	 * present before the first signature value is computed.
	 * 
	 * @pdModified
	 * 
	 * @param document The document to become owner of the signature.
	 * @param pdSignature The pdSignature used to provide the field values
	 */
	void initialize(PDDocument document, PDSignature pdSignature);

}
