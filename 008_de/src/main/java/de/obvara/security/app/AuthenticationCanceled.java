/*
 * AuthenticationException subtype that callers can catch apart from other authentication outcomes;
 * constructors pass straight through.
 */
package de.obvara.security.app;

public class AuthenticationCanceled extends AuthenticationException {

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
