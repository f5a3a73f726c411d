/*
 * Starts flows on a gears server. Each create method posts its request as JSON through the shared
 * Protocol, with the parameters from createParameters, and wraps the typed response in a stub that
 * goes on using the same protocol. A signer becomes a ConversationStub, whose constructor throws
 * GearsServiceException when the response has no snapshot.
 */
package de.obvara.cloudsuite.gears.core.client;

import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.RequestValidationPipelineCreate;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.ResponseValidationPipelineCreate;
import de.obvara.cloudsuite.gears.validator.service.validator.api.RequestValidatorCreate;
import de.obvara.cloudsuite.gears.validator.service.validator.api.ResponseValidatorCreate;

/**
 * The entry to the flows of a gears server: each create call starts a flow and returns the stub
 * of its conversation.
 */
public class GearsStub extends CommonStub {

	public static final String PATH_SIGNER_CREATE = "/api/v1/flow/signer/create";

	public GearsStub(Protocol protocol) {
		super(protocol);
	}

	public ConversationStub createSigner(RequestSignerCreate request) throws GearsServiceException {
		ResponseSignerCreate response = getProtocol().postJson(PATH_SIGNER_CREATE, null, createParameters(), request,
				ResponseSignerCreate.class);
		// The ResponseSignerCreate is handed over as a ConversationalResponse, and its snapshot
		// gives the handle for every later acknowledge, cancel or refresh.
		return new ConversationStub(getProtocol(), response);
	}

	public ValidationPipelineStub createValidationPipeline(RequestValidationPipelineCreate request)
			throws GearsServiceException {
		// The pipeline and validator paths are defined in their own stub classes, while the signer
		// path is defined here.
		ResponseValidationPipelineCreate response = getProtocol().postJson(
				ValidationPipelineStub.PATH_VALIDATION_PIPELINE_CREATE, null, createParameters(), request,
				ResponseValidationPipelineCreate.class);
		return new ValidationPipelineStub(getProtocol(), response);
	}

	public ValidatorStub createValidator(RequestValidatorCreate request) throws GearsServiceException {
		ResponseValidatorCreate response = getProtocol().postJson(ValidatorStub.PATH_VALIDATOR_CREATE, null,
				createParameters(), request, ResponseValidatorCreate.class);
		return new ValidatorStub(getProtocol(), response);
	}

}
