/*
 * Reports signing failures; CommonSigner.sign also uses the cause-only constructor to wrap
 * authentication failures.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;

/**
 * Signature device exception
 * 
 */
public class SignerException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public SignerException() {
		super();
	}

	public SignerException(String message) {
		super(message);
	}

	public SignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignerException(Throwable cause) {
		super(cause);
	}

}
