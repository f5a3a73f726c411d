/*
 * A separate augmentor response type; every member comes from ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseAugmentorCreate extends ConversationalResponse {
}
