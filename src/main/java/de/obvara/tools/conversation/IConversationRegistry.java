package de.obvara.tools.conversation;

/**
 * The conversations a client can reach by handle.
 */
public interface IConversationRegistry {

	/**
	 * @throws ConversationExpired
	 *             if none is published under <code>handle</code>
	 */
	public <T> IConversation<T> getConversation(String handle) throws ConversationExpired;

	public void publish(IConversation<?> conversation);

	public void unpublish(IConversation<?> conversation);

}
