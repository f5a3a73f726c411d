/*
 * A FunctorException subtype for cancellation, so callers can catch it apart from other functor
 * failures or together with them through the base type.
 */
package de.obvara.tools.functor;

/**
 * The functor was cancelled before it produced a result.
 */
public class FunctorCancelledException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorCancelledException() {
		super();
	}

	public FunctorCancelledException(String message) {
		super(message);
	}

	public FunctorCancelledException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorCancelledException(Throwable cause) {
		super(cause);
	}
}
