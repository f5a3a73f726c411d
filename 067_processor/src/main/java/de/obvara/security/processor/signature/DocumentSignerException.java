/*
 * Checked exception for document signing failures, with an optional cause; castException in the
 * device-based signer wraps other exceptions in it.
 */
package de.obvara.security.processor.signature;

public class DocumentSignerException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentSignerException(String message) {
		super(message);
	}

	public DocumentSignerException(String message, Throwable cause) {
		super(message, cause);
	}

}
