/*
 * Root checked exception that the other security application exceptions extend; constructors
 * forward to Exception.
 */
package de.obvara.security.app;

public class SecurityApplicationException extends Exception {

	public SecurityApplicationException() {
		super();
	}

	public SecurityApplicationException(String message) {
		super(message);
	}

	public SecurityApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is taken from the cause's localized message, so the cause must be non-null.
	 */
	public SecurityApplicationException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}

}
