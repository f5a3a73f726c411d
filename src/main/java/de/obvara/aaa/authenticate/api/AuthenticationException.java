/*
 * The checked base of the authentication failures; its three constructors hand message and cause
 * straight to Exception.
 */
package de.obvara.aaa.authenticate.api;

/**
 * An authentication did not succeed.
 */
public class AuthenticationException extends Exception {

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

}
