/*
 * Checked exception thrown by IAuthenticator.sign; its constructors only forward to
 * SecurityApplicationException.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.SecurityApplicationException;

public class AuthenticatorException extends SecurityApplicationException {
	/**
	 * Fixed serialization version, needed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public AuthenticatorException() {
		super();
	}

	public AuthenticatorException(String message) {
		super(message);
	}

	public AuthenticatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticatorException(Throwable cause) {
		super(cause);
	}

}
