/*
 * AuthenticationException subtype that callers can catch separately; constructors pass straight
 * through to the superclass.
 */
package de.obvara.security.app;

public class AuthenticationTimeout extends AuthenticationException {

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
