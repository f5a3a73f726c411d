package de.obvara.tools.exception;

/**
 * Thrown by code that should never be reached.
 */
public class UnreachableCodeError extends Error {

	private static final long serialVersionUID = 1L;

	public UnreachableCodeError() {
		super("unreachable code reached");
	}

	public UnreachableCodeError(Throwable cause) {
		super("unreachable code reached", cause);
	}

}
