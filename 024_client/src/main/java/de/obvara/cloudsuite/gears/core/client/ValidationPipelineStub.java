/*
 * A stub for a validation pipeline conversation that only passes the protocol and conversational
 * response on to ConversationStub.
 */
package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;

public class ValidationPipelineStub extends ConversationStub {

	/**
	 * This path has no scheme, so Protocol.target would append it to the endpoint rather than use
	 * it as a full URL.
	 */
	public final static String PATH_VALIDATION_PIPELINE_CREATE = "/api/v1/flow/validationpipeline/create";

	protected ValidationPipelineStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		super(protocol, response);
	}

}
