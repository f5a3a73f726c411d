package de.obvara.tools.concurrent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A thread local whose value follows work to other threads: {@link ThreadLocalSnapshot} takes
 * the values of all forwarded thread locals of one thread and sets them in another.
 */
public class ForwardedThreadLocal<T> extends ThreadLocal<T> {

	private static final Set<ForwardedThreadLocal<?>> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	static ForwardedThreadLocal<?>[] getAll() {
		synchronized (ALL) {
			return ALL.toArray(new ForwardedThreadLocal<?>[0]);
		}
	}

	public ForwardedThreadLocal() {
		ALL.add(this);
	}

}
