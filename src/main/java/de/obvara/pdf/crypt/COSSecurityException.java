package de.obvara.pdf.crypt;

/**
 * Encryption or decryption of a document failed or is not allowed.
 */
public class COSSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public COSSecurityException(String message) {
		super(message);
	}

	public COSSecurityException(Throwable cause) {
		super(cause);
	}
}
