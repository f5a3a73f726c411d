/*
 * A separate conformity-checker response type; every member comes from ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseConformityCheckerCreate extends ConversationalResponse {
}
