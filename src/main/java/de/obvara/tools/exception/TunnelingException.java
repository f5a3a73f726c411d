package de.obvara.tools.exception;

/**
 * An unchecked exception that carries a checked one through code that may not throw it; the
 * receiver takes the cause out again ({@link ExceptionTools#unwrap(Throwable)}).
 */
public class TunnelingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TunnelingException(String message, Throwable cause) {
		super(message, cause);
	}

	public TunnelingException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

}
