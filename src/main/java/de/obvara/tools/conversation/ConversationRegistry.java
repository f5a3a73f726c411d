package de.obvara.tools.conversation;

import de.obvara.tools.conversation.impl.Conversation;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversations of this node, by handle. {@link #get()} is the one instance of the process.
 * A conversation that nobody has looked up for the idle timeout expires: it is unpublished like
 * any other. Unpublishing a {@link Conversation} disposes its disposable attributes.
 */
public class ConversationRegistry implements IConversationRegistry {

	/**
	 * A published conversation and when it was last looked up.
	 */
	static class Entry {

		final IConversation<?> conversation;

		volatile long touched = System.currentTimeMillis();

		Entry(IConversation<?> conversation) {
			this.conversation = conversation;
		}
	}

	/**
	 * 30 minutes.
	 */
	public static final long DEFAULT_IDLE_TIMEOUT = 30 * 60 * 1000L;

	private static final ConversationRegistry INSTANCE = new ConversationRegistry();

	public static ConversationRegistry get() {
		return INSTANCE;
	}

	/**
	 * Publishes <code>conversation</code> until it ends: it is unpublished once it completes,
	 * fails or is cancelled.
	 */
	public static void publishForLifetime(IConversation<?> conversation) {
		IConversationRegistry registry = get();
		registry.publish(conversation);
		conversation.whenComplete((result, error) -> registry.unpublish(conversation));
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<>();

	private volatile long idleTimeout = DEFAULT_IDLE_TIMEOUT;

	private volatile long lastSweep = System.currentTimeMillis();

	public ConversationRegistry() {
	}

	/**
	 * Unpublishes the conversations idle for longer than the timeout; runs at most once a minute
	 * (or once per timeout if that is shorter).
	 */
	protected void expire() {
		long now = System.currentTimeMillis();
		if (now - lastSweep < Math.min(60000L, idleTimeout)) {
			return;
		}
		lastSweep = now;
		for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
			Entry entry = it.next();
			if (now - entry.touched >= idleTimeout) {
				unpublish(entry.conversation);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> IConversation<T> getConversation(String handle) throws ConversationExpired {
		expire();
		Entry entry = handle == null ? null : entries.get(handle);
		if (entry == null) {
			throw new ConversationExpired(handle);
		}
		entry.touched = System.currentTimeMillis();
		return (IConversation<T>) entry.conversation;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

	/**
	 * Publishing a published conversation again only counts as a look-up.
	 */
	@Override
	public void publish(IConversation<?> conversation) {
		expire();
		Entry entry = entries.computeIfAbsent(conversation.getHandle(), handle -> new Entry(conversation));
		entry.touched = System.currentTimeMillis();
	}

	public void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	/**
	 * Only removes the entry if it is this very conversation; only then are its attributes
	 * disposed.
	 */
	@Override
	public void unpublish(IConversation<?> conversation) {
		if (conversation == null) {
			return;
		}
		Entry entry = entries.get(conversation.getHandle());
		if (entry != null && entry.conversation == conversation && entries.remove(conversation.getHandle(), entry)) {
			if (conversation instanceof Conversation) {
				((Conversation<?>) conversation).dispose();
			}
		}
	}

}
