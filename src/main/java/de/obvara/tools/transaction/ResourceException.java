package de.obvara.tools.transaction;

/**
 * A resource taking part in a unit of work (a transaction, an object session) failed.
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}
