package de.obvara.tools.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor service of the process for background work: a cached pool of daemon
 * threads.
 */
public class ExecutorEnvironment {

	private static final ExecutorEnvironment INSTANCE = new ExecutorEnvironment();

	public static ExecutorEnvironment get() {
		return INSTANCE;
	}

	private ExecutorService service;

	protected ExecutorEnvironment() {
	}

	public synchronized ExecutorService getService() {
		if (service == null) {
			service = Executors.newCachedThreadPool(ThreadTools.newThreadFactoryDaemon("executor"));
		}
		return service;
	}

	/**
	 * Replaces the service, for example by one of the application server.
	 */
	public synchronized void setService(ExecutorService service) {
		this.service = service;
	}

}
