package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.functor.IArgs;

/**
 * Downloads a document of the running explorer flow (its handle in "document"), or all of them as zip without one.
 */
public class RequestDownload {

	private String conversationHandle;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs document;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public IArgs getDocument() {
		return document;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setDocument(IArgs document) {
		this.document = document;
	}

}
