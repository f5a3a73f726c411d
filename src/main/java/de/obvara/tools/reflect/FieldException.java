package de.obvara.tools.reflect;

/**
 * Raised when a named value of an object cannot be read or written.
 */
public class FieldException extends Exception {

	private static final long serialVersionUID = 1L;

	public FieldException(String message) {
		super(message);
	}

	public FieldException(String message, Throwable cause) {
		super(message, cause);
	}

}
