package de.obvara.tools.exception;

/**
 * Asks the caller to run the failed job again from its start.
 */
public class RestartException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RestartException() {
		super();
	}

	public RestartException(String message) {
		super(message);
	}

}
