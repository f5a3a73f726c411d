package de.obvara.cloudsuite.gears.core.service.viewer.impl;

/**
 * Asks for the parameters of the running viewer flow (defaults without a handle).
 */
public class RequestGetParameters {

	private String conversationHandle;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
