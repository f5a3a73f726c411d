package de.obvara.tools.concurrent;

import java.util.concurrent.CancellationException;

/**
 * A task has not delivered its result: it failed (the cause tells why) or was cancelled.
 */
public class TaskFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskFailed(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * <code>true</code> if the task was cancelled rather than failed.
	 */
	public boolean isCancellation() {
		return getCause() instanceof CancellationException || getCause() instanceof InterruptedException;
	}

}
