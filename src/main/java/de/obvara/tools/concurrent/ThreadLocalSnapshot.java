package de.obvara.tools.concurrent;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The values of the {@link ForwardedThreadLocal}s of the thread that created the snapshot, to be
 * set in a worker thread ({@link #paste()}) and removed there again ({@link #remove()}).
 */
public class ThreadLocalSnapshot {

	public static ThreadLocalSnapshot create() {
		ThreadLocalSnapshot snapshot = new ThreadLocalSnapshot();
		for (ForwardedThreadLocal<?> local : ForwardedThreadLocal.getAll()) {
			snapshot.values.put(local, local.get());
		}
		return snapshot;
	}

	private final Map<ForwardedThreadLocal<?>, Object> values = new IdentityHashMap<>();

	protected ThreadLocalSnapshot() {
	}

	/**
	 * Sets the values in the current thread.
	 */
	@SuppressWarnings("unchecked")
	public void paste() {
		for (Map.Entry<ForwardedThreadLocal<?>, Object> entry : values.entrySet()) {
			((ForwardedThreadLocal<Object>) entry.getKey()).set(entry.getValue());
		}
	}

	/**
	 * Removes the values of the snapshot's thread locals from the current thread.
	 */
	public void remove() {
		for (ForwardedThreadLocal<?> local : values.keySet()) {
			local.remove();
		}
	}

}
