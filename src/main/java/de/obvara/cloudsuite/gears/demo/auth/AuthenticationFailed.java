/*
 * Thrown when credentials are missing, malformed or rejected; since it extends
 * AuthenticationException, a handler for the base type also catches it.
 */
package de.obvara.cloudsuite.gears.demo.auth;

/**
 * The credentials were not accepted.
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

	public AuthenticationFailed(Throwable cause) {
		super(cause);
	}

}
