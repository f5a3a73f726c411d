/*
 * Carries only the handle of the conversation to cancel.
 */
package de.obvara.conversation.service.client.api;

/**
 * Cancels a conversation.
 */
public class RequestCancel {

	/**
	 * The handle the client got in the conversation's snapshot.
	 */
	private String conversationHandle;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
