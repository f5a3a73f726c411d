package de.obvara.tools.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers.
 */
final public class ThreadTools {

	/**
	 * Threads named "<code>name</code>-1", "<code>name</code>-2", ...
	 */
	public static ThreadFactory newThreadFactory(String name) {
		return newThreadFactory(name, false);
	}

	private static ThreadFactory newThreadFactory(String name, boolean daemon) {
		final AtomicInteger counter = new AtomicInteger();
		return runnable -> {
			Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
			thread.setDaemon(daemon);
			return thread;
		};
	}

	/**
	 * As {@link #newThreadFactory(String)}, the threads being daemons that do not keep the process
	 * alive.
	 */
	public static ThreadFactory newThreadFactoryDaemon(String name) {
		return newThreadFactory(name, true);
	}

	/**
	 * Sleeps <code>millis</code>; an interrupt ends the sleep early and stays set on the thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private ThreadTools() {
	}

}
