/*
 * Response to a validator create request; it adds no fields to ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseValidatorCreate extends ConversationalResponse {

}
