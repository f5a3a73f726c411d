/*
 * Request body naming a conversation by its handle, an action to run on that conversation's flow,
 * and the action's arguments; Jackson fills the fields through the setters.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.functor.IArgs;

/**
 * Executes a server action (factory name or instance spec) on the running flow of a conversation.
 */
public class RequestExecute {

	private String conversationHandle;

	/**
	 * Left as Object, so whatever JSON value the client sends is bound here without any check of
	 * its form.
	 */
	private Object action;

	/**
	 * Read and written through the args (de)serializers, so a JSON object maps to IArgs bindings
	 * and back.
	 */
	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs args;

	public Object getAction() {
		return action;
	}

	public IArgs getArgs() {
		return args;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setAction(Object action) {
		this.action = action;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
