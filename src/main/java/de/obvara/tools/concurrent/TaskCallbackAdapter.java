package de.obvara.tools.concurrent;

/**
 * An {@link ITaskCallback} doing nothing; a failure goes to
 * {@link #onFailedCancellation(TaskFailed)} or {@link #onFailedException(TaskFailed)}.
 */
public class TaskCallbackAdapter<T> implements ITaskCallback<T> {

	@Override
	public void failed(TaskFailed failure) {
		if (failure.isCancellation()) {
			onFailedCancellation(failure);
		} else {
			onFailedException(failure);
		}
	}

	@Override
	public void finished(T value) {
		onFinished(value);
	}

	protected void onFailedCancellation(TaskFailed failure) {
	}

	protected void onFailedException(TaskFailed failure) {
	}

	protected void onFinished(T value) {
	}

}
