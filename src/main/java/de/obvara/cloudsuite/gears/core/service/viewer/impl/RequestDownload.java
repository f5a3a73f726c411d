package de.obvara.cloudsuite.gears.core.service.viewer.impl;

/**
 * Downloads the document of the running viewer flow.
 */
public class RequestDownload {

	private String conversationHandle;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
