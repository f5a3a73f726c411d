package de.obvara.tools.concurrent;

/**
 * A task failed with an exception, its cause.
 */
public class TaskExecutionException extends TaskFailed {

	private static final long serialVersionUID = 1L;

	public TaskExecutionException(Throwable cause) {
		super(cause);
	}

}
