package de.obvara.tools.lang;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that can be run as {@link Runnable} (for example on a UI thread); the
 * result or failure of the run is kept.
 */
public abstract class CallableAdapter<T> implements Callable<T>, Runnable {

	private Exception exception;

	private T result;

	private boolean done;

	/**
	 * The failure of the last run, null if there was none.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * The result of the last run; a failure of the run is thrown (unchecked).
	 * 
	 * @throws IllegalStateException
	 *             if the adapter was not run.
	 */
	public T getResultUnchecked() {
		if (!done) {
			throw new IllegalStateException("not run"); //$NON-NLS-1$
		}
		if (exception instanceof RuntimeException) {
			throw (RuntimeException) exception;
		}
		if (exception != null) {
			throw new IllegalStateException(exception.getMessage(), exception);
		}
		return result;
	}

	@Override
	public void run() {
		result = null;
		exception = null;
		try {
			result = call();
		} catch (Exception e) {
			exception = e;
		} finally {
			done = true;
		}
	}
}
