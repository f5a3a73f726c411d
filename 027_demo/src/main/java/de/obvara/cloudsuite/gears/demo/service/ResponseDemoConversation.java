/*
 * Response body wrapping a conversation snapshot, as returned by SvcDemo's acknowledge, open, sign
 * and timestamp endpoints.
 */
package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.conversation.service.client.api.DtoConversationSnapshot;

public class ResponseDemoConversation {

	private DtoConversationSnapshot snapshot;

	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(DtoConversationSnapshot snapshot) {
		this.snapshot = snapshot;
	}
}
