/*
 * A subtype of AuthenticationException, so handlers of the base also catch it; its constructors
 * only forward message and cause.
 */
package de.obvara.aaa.authenticate.api;

/**
 * The authentication did not finish in time.
 */
public class AuthenticationTimeout extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationTimeout() {
		super();
	}

	public AuthenticationTimeout(String message) {
		super(message);
	}

	public AuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}

}
