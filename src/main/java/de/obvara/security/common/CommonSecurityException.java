package de.obvara.security.common;

/**
 * Base of the checked failures of the remote security services (sign-me and others).
 */
public class CommonSecurityException extends Exception {

	public CommonSecurityException(String message) {
		super(message);
	}

	public CommonSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommonSecurityException(Throwable cause) {
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
	}
}
