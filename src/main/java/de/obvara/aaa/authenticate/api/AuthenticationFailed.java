/*
 * A subtype of AuthenticationException, so handlers of the base also catch it; its constructors
 * only pass message and cause upward.
 */
package de.obvara.aaa.authenticate.api;

/**
 * The credential was not accepted.
 */
public class AuthenticationFailed extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailed() {
		super();
	}

	public AuthenticationFailed(String message) {
		super(message);
	}

	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

}
