/*
 * Wraps a validator conversation and gives access to its report, which getReport takes from the
 * reply stage's ResultValidator.
 */
package de.obvara.cloudsuite.gears.core.client;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.validator.service.validator.api.ResultValidator;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoResultStage;

public class ValidatorStub extends ConversationStub {

	public final static String PATH_VALIDATOR_CREATE = "/api/v1/flow/validator/create";

	protected ValidatorStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		super(protocol, response);
	}

	public TransportDocument getReport() {
		// Both casts throw ClassCastException if the stage or its result has another type, and a
		// null stage leads to a NullPointerException.
		DtoResultStage resultStage = (DtoResultStage) getReplyStage();
		ResultValidator resultValidator = (ResultValidator) resultStage.getResult();
		return resultValidator.getReport();
	}

}
