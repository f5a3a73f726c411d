package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;

/**
 * Changes a new PDF signature dictionary before it is signed (e.g. adds entries).
 */
public interface ISignatureModifier {

	public void modify(CommonPDDocumentSigner signer, PDSignature pdSignature) throws SecurityApplicationException;
}
