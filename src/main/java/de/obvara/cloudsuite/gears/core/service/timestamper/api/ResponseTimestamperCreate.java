package de.obvara.cloudsuite.gears.core.service.timestamper.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * The answer to a {@link RequestTimestamperCreate}.
 */
public class ResponseTimestamperCreate extends ConversationalResponse {

}
