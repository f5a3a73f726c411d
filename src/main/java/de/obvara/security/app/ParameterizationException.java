package de.obvara.security.app;

/**
 * A security application was given parameters it cannot work with; the call may be repeated with other parameters.
 */
public class ParameterizationException extends SecurityApplicationException {

	public ParameterizationException() {
		super();
	}

	public ParameterizationException(String message) {
		super(message);
	}

	public ParameterizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParameterizationException(Throwable cause) {
		super(cause);
	}
}
