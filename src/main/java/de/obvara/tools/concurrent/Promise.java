/*
 * Holds one result to come in a CompletableFuture, plus a copy-on-write list of task callbacks.
 * The first of finish, fail or cancel ends it, and each later call is ignored. Ending and adding a
 * callback both lock the list, so each callback is told exactly once: by the ending thread, or at
 * once if added after the end.
 */
package de.obvara.tools.concurrent;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result to come, set once by {@link #finish(Object)} or {@link #fail(Throwable)}. Waiters on
 * {@link #get()} and the task callbacks are told.
 */
public class Promise<T> implements Future<T> {

	private final String name;

	private final CompletableFuture<T> future = new CompletableFuture<>();

	private final List<ITaskCallback<T>> callbacks = new CopyOnWriteArrayList<>();

	public Promise() {
		this(null);
	}

	public Promise(String name) {
		this.name = name;
	}

	/**
	 * A callback added after the end is told at once.
	 */
	public void addTaskCallback(ITaskCallback<T> callback) {
		// Checked under the same lock as the completion: a callback that sees the promise still
		// open is in the list before any ending thread walks it.
		synchronized (callbacks) {
			if (!future.isDone()) {
				callbacks.add(callback);
				return;
			}
		}
		notifyCallback(callback);
	}

	/**
	 * @return <code>false</code> if the promise had ended already
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean result;
		synchronized (callbacks) {
			result = future.completeExceptionally(new CancellationException());
		}
		// Callbacks run outside the lock, in the thread that cancelled.
		if (result) {
			notifyCallbacks(callbacks);
		}
		return result;
	}

	/**
	 * Ignored if the promise has ended already.
	 */
	public void fail(Throwable exception) {
		boolean result;
		synchronized (callbacks) {
			result = future.completeExceptionally(exception);
		}
		if (result) {
			notifyCallbacks(callbacks);
		}
	}

	/**
	 * Ignored if the promise has ended already.
	 */
	public void finish(T value) {
		boolean result;
		synchronized (callbacks) {
			result = future.complete(value);
		}
		if (result) {
			notifyCallbacks(callbacks);
		}
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	private void notifyCallback(ITaskCallback<T> callback) {
		T value;
		try {
			// The future is done here, so getNow gives the value or throws: CancellationException
			// for a cancellation, or CompletionException around the cause for a failure.
			value = future.getNow(null);
		} catch (CancellationException e) {
			callback.failed(new TaskFailed(e));
			return;
		} catch (CompletionException e) {
			callback.failed(new TaskExecutionException(e.getCause()));
			return;
		}
		callback.finished(value);
	}

	private void notifyCallbacks(List<ITaskCallback<T>> list) {
		for (ITaskCallback<T> callback : list) {
			notifyCallback(callback);
		}
	}

	public void removeTaskCallback(ITaskCallback<T> callback) {
		// A callback removed while a notification runs may still be told, as the walk uses a
		// snapshot of the list.
		callbacks.remove(callback);
	}

	@Override
	public String toString() {
		// For example "Promise load done", or "Promise " when unnamed and open.
		return "Promise " + (name == null ? "" : name) + (isDone() ? " done" : "");
	}

}
