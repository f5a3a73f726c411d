package de.obvara.security.app;

/**
 * A failure while controlling an application or device (for example an unknown or failing
 * control command).
 */
public class ApplicationException extends SecurityApplicationException {

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}
}
