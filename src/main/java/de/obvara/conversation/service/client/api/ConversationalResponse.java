package de.obvara.conversation.service.client.api;

/**
 * The base of every response of a conversational service call: the snapshot of the conversation
 * the call created or continued.
 */
public class ConversationalResponse {

	private DtoConversationSnapshot snapshot;

	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(DtoConversationSnapshot snapshot) {
		this.snapshot = snapshot;
	}

}
