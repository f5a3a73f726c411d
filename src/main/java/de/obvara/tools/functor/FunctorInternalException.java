package de.obvara.tools.functor;

/**
 * An internal error (for example an interrupt) prevented a functor from completing.
 */
public class FunctorInternalException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorInternalException() {
		super();
	}

	public FunctorInternalException(String message) {
		super(message);
	}

	public FunctorInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorInternalException(Throwable cause) {
		super(cause);
	}
}
