/*
 * Signals a keystore authentication failure. It carries a message, a cause, or both, and passes
 * them straight to the AuthenticatorException constructors.
 */
package de.obvara.security.device.keystore.authentication;

import de.obvara.security.app.authentication.AuthenticatorException;

public class KeyStoreAuthenticatorException extends AuthenticatorException {

	private static final long serialVersionUID = 1L;

	public KeyStoreAuthenticatorException(String message) {
		super(message);
	}

	public KeyStoreAuthenticatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyStoreAuthenticatorException(Throwable cause) {
		super(cause);
	}

}
