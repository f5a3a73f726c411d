package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;

/**
 * Fills a new PDF signature dictionary: its filter entries and the placeholders of /Contents and
 * /ByteRange, whose values are computed when the document is written.
 */
public interface IStoreSignatureField {

	public void initialize(PDSignature pdSignature);
}
