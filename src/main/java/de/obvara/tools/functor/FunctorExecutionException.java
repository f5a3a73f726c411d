package de.obvara.tools.functor;

/**
 * A functor failed while it was executing; the cause is the failure of the functor itself.
 */
public class FunctorExecutionException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorExecutionException() {
		super();
	}

	public FunctorExecutionException(String message) {
		super(message);
	}

	public FunctorExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorExecutionException(Throwable cause) {
		super(cause);
	}
}
