package de.obvara.tools.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that runs each task in the calling thread before <code>execute</code>
 * returns. After shutdown it refuses new tasks.
 */
public class SynchronousExecutorService extends AbstractExecutorService {

	private volatile boolean shutdown = false;

	public SynchronousExecutorService() {
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) {
		return shutdown;
	}

	@Override
	public void execute(Runnable command) {
		if (shutdown) {
			throw new RejectedExecutionException("executor shut down");
		}
		command.run();
	}

	@Override
	public boolean isShutdown() {
		return shutdown;
	}

	@Override
	public boolean isTerminated() {
		return shutdown;
	}

	@Override
	public void shutdown() {
		shutdown = true;
	}

	@Override
	public List<Runnable> shutdownNow() {
		shutdown = true;
		return List.of();
	}

}
