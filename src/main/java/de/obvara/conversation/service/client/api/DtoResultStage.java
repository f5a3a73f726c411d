package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;

/**
 * The final stage of a conversation that ended with a result. The result travels with its class
 * name, so a client reads it back as the service's result type; a class name is read only if it
 * names a result of the flows ({@link ResultCommon} or a subclass).
 */
public class DtoResultStage extends DtoReplyStage {

	/**
	 * The class name of a result as {@link ClassNameIdResolver} writes and reads it, reading only
	 * {@link ResultCommon} and its subclasses.
	 */
	public static class ResultIdResolver extends ClassNameIdResolver {

		public ResultIdResolver() {
			super(TypeFactory.defaultInstance().constructType(Object.class), TypeFactory.defaultInstance(),
					BasicPolymorphicTypeValidator.builder().allowIfSubType(ResultCommon.class).build());
		}
	}

	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
	@JsonTypeIdResolver(ResultIdResolver.class)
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
