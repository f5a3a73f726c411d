/*
 * Checked base of the demo's authentication errors, so callers must declare or handle it;
 * AuthenticationFailed narrows it to rejected credentials.
 */
package de.obvara.cloudsuite.gears.demo.auth;

/**
 * An authentication of the demo did not succeed.
 */
public class AuthenticationException extends Exception {

	/**
	 * A fixed version id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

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
