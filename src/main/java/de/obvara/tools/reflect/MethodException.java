package de.obvara.tools.reflect;

/**
 * Raised when a method invoked by name cannot be found or fails.
 */
public class MethodException extends Exception {

	private static final long serialVersionUID = 1L;

	public MethodException(String message) {
		super(message);
	}

	public MethodException(String message, Throwable cause) {
		super(message, cause);
	}

}
