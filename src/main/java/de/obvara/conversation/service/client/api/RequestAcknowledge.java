package de.obvara.conversation.service.client.api;

/**
 * Acknowledges the current reply stage of a conversation with an outcome (for example "ok" when
 * a page the client opened has ended).
 */
public class RequestAcknowledge {

	private String conversationHandle;

	private Object outcome;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public Object getOutcome() {
		return outcome;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setOutcome(Object outcome) {
		this.outcome = outcome;
	}

}
