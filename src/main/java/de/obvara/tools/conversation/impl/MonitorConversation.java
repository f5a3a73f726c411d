package de.obvara.tools.conversation.impl;

import java.util.concurrent.ExecutorService;

/**
 * A conversation that runs its monitored work and its callbacks on an executor: a thread pool for
 * asynchronous requests, a synchronous executor to run them in the caller's thread.
 */
public class MonitorConversation<R> extends Conversation<R> {

	private final ExecutorService executor;

	public MonitorConversation(String name, ExecutorService executor) {
		super(name);
		this.executor = executor;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * A task the executor refuses (for example after shutdown) fails the conversation.
	 */
	@Override
	protected void submit(Runnable task) {
		try {
			executor.execute(task);
		} catch (RuntimeException e) {
			completeExceptionally(e);
		}
	}

}
