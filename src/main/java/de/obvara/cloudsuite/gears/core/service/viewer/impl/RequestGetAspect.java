/*
 * Names the running viewer conversation by handle, the aspect wanted as a string id, and optional
 * arguments for producing that aspect.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.functor.IArgs;

/**
 * Asks for an aspect (by aspect type id) of the document of the running viewer flow.
 */
public class RequestGetAspect {

	private String conversationHandle;

	private String aspect;

	/**
	 * IArgs is an interface, so its JSON form goes through ArgsSerializer and ArgsDeserializer in
	 * both directions; the same pair is used for every IArgs field in these request and response
	 * classes.
	 */
	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs args;

	public IArgs getArgs() {
		return args;
	}

	public String getAspect() {
		return aspect;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setAspect(String aspect) {
		this.aspect = aspect;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
