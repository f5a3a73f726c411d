package de.obvara.tools.conversation.driver;

import de.obvara.tools.conversation.IConversation;

import java.util.concurrent.ExecutionException;

/**
 * Drives a conversation in the calling thread: waits until it has ended. Used where no client
 * takes the conversation over, so the work runs synchronously.
 */
public class ConversationDriver {

	private static final ConversationDriver INSTANCE = new ConversationDriver();

	public static ConversationDriver get() {
		return INSTANCE;
	}

	protected ConversationDriver() {
	}

	/**
	 * Waits until <code>conversation</code> has ended and returns its value. A failure or
	 * cancellation is not thrown: it goes to the conversation's own callbacks, and
	 * <code>null</code> is returned.
	 *
	 * @throws InterruptedException
	 *             if the waiting thread is interrupted
	 */
	public <T> T get(IConversation<T> conversation) throws InterruptedException {
		try {
			return conversation.get();
		} catch (ExecutionException | java.util.concurrent.CancellationException e) {
			return null;
		}
	}

}
