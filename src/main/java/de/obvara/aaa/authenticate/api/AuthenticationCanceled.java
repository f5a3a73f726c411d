/*
 * A subtype of AuthenticationException, so handlers of the base also catch it; its constructors
 * only pass message and cause upward.
 */
package de.obvara.aaa.authenticate.api;

/**
 * The user canceled the authentication.
 */
public class AuthenticationCanceled extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationCanceled() {
		super();
	}

	public AuthenticationCanceled(String message) {
		super(message);
	}

	public AuthenticationCanceled(String message, Throwable cause) {
		super(message, cause);
	}

}
