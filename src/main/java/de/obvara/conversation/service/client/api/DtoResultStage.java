package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The final stage of a conversation that ended with a result. The result travels with its class
 * name, so a client reads it back as the service's result type.
 */
public class DtoResultStage extends DtoReplyStage {

	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
	private Object result;

	public DtoResultStage() {
		super(TYPE_RESULT);
	}

	public DtoResultStage(Object result) {
		super(TYPE_RESULT);
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

}
