package de.obvara.cloudsuite.gears.core.service.explorer.impl;

/**
 * Asks for the parameters of the running explorer flow.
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
