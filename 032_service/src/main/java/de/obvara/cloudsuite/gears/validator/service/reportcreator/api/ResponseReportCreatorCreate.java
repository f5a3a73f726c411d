/*
 * A separate report-creator response type; every member comes from ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.validator.service.reportcreator.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseReportCreatorCreate extends ConversationalResponse {
}
