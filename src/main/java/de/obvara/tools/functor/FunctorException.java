package de.obvara.tools.functor;

/**
 * The base of all errors when performing a functor.
 */
public class FunctorException extends Exception {

	private static final long serialVersionUID = 1L;

	public FunctorException() {
		super();
	}

	public FunctorException(String message) {
		super(message);
	}

	public FunctorException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorException(Throwable cause) {
		super(cause);
	}
}
