package de.obvara.tools.concurrent;

/**
 * A task callback that passes a failure or cancellation of the task on to <code>target</code>;
 * a result is not passed on.
 */
public class ForwardFailure<T> implements ITaskCallback<T> {

	private final Promise<?> target;

	public ForwardFailure(Promise<?> target) {
		this.target = target;
	}

	@Override
	public void failed(TaskFailed failure) {
		if (failure.isCancellation()) {
			target.cancel(false);
		} else {
			target.fail(failure.getCause() == null ? failure : failure.getCause());
		}
	}

	@Override
	public void finished(T value) {
	}

	protected Promise<?> getTarget() {
		return target;
	}

}
