/*
 * Subtype of SignerException with the same four constructors, so callers can catch it apart from
 * other signing failures.
 */
package de.obvara.security.app.signature;

/**
 * Ask for a retry on signup
 * 
 */
public class SignerRetryException extends SignerException {

	public SignerRetryException() {
		super();
	}

	public SignerRetryException(String message) {
		super(message);
	}

	public SignerRetryException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignerRetryException(Throwable cause) {
		super(cause);
	}

}
