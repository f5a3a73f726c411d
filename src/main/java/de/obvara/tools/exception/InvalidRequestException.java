package de.obvara.tools.exception;

/**
 * A request that cannot be served in the current state or with the given data.
 */
public class InvalidRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidRequestException() {
		super();
	}

	public InvalidRequestException(String message) {
		super(message);
	}

}
