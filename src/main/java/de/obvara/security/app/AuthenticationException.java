package de.obvara.security.app;

/**
 * Base of the authentication failures (canceled, failed, timed out) of a security application.
 */
public class AuthenticationException extends SecurityApplicationException {

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
