/*
 * A separate validation-pipeline response type; every member comes from ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.validator.service.validationpipeline.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseValidationPipelineCreate extends ConversationalResponse {
}
