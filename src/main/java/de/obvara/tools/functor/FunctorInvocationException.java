package de.obvara.tools.functor;

/**
 * A functor could not be invoked (for example wrong arguments or an invalid call).
 */
public class FunctorInvocationException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorInvocationException() {
		super();
	}

	public FunctorInvocationException(String message) {
		super(message);
	}

	public FunctorInvocationException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorInvocationException(Throwable cause) {
		super(cause);
	}
}
