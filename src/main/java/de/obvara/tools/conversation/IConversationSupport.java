package de.obvara.tools.conversation;

/**
 * An object that runs its work as a conversation.
 */
public interface IConversationSupport<T> {

	public IConversation<T> getConversation();

}
