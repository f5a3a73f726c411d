package de.obvara.tools.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task that computes a result. {@link #compute()} may return it at once, or return
 * <code>null</code> and deliver it later by {@link #setResult(Object)} or
 * {@link #setException(Throwable)} (for example from a callback).
 */
public abstract class AbstractFutureTask<V> implements RunnableFuture<V> {

	private Promise<V> promise = new Promise<>();

	private TaskListenerAdapter taskListener;

	protected AbstractFutureTask() {
		promise.addTaskCallback(new ITaskCallback<V>() {
			@Override
			public void failed(TaskFailed failure) {
				TaskListenerAdapter listener = getTaskListener();
				if (listener != null) {
					listener.taskFailed(AbstractFutureTask.this, failure);
				}
			}

			@Override
			public void finished(V value) {
				TaskListenerAdapter listener = getTaskListener();
				if (listener != null) {
					listener.taskFinished(AbstractFutureTask.this, value);
				}
			}
		});
	}

	public void addTaskCallback(ITaskCallback<V> callback) {
		promise.addTaskCallback(callback);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return promise.cancel(mayInterruptIfRunning);
	}

	/**
	 * The result, or <code>null</code> if it is delivered later.
	 */
	protected abstract V compute() throws Exception;

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return promise.get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return promise.get(timeout, unit);
	}

	public TaskListenerAdapter getTaskListener() {
		return taskListener;
	}

	@Override
	public boolean isCancelled() {
		return promise.isCancelled();
	}

	@Override
	public boolean isDone() {
		return promise.isDone();
	}

	public void removeTaskCallback(ITaskCallback<V> callback) {
		promise.removeTaskCallback(callback);
	}

	/**
	 * Runs {@link #compute()}; a non-null result ends the task, an exception fails it. A task that
	 * has ended is not run again.
	 */
	@Override
	public void run() {
		if (isDone()) {
			return;
		}
		if (asynch) {
			Thread thread = new Thread(this::compute0, getClass().getSimpleName());
			thread.setDaemon(true);
			thread.start();
			return;
		}
		compute0();
	}

	private void compute0() {
		if (taskListener != null) {
			taskListener.taskStarted(this);
		}
		try {
			V result = compute();
			if (result != null) {
				setResult(result);
			}
		} catch (Exception e) {
			setException(e);
		}
	}

	protected void setException(Throwable exception) {
		promise.fail(exception);
	}

	protected void setResult(V result) {
		promise.finish(result);
	}

	public void setTaskListener(TaskListenerAdapter taskListener) {
		this.taskListener = taskListener;
	}

	private boolean asynch;

	/**
	 * true: {@link #run()} computes on a thread of its own and returns at once.
	 */
	public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}

}
