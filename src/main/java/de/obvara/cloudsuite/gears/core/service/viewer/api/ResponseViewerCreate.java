package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * The answer to a {@link RequestViewerCreate}.
 */
public class ResponseViewerCreate extends ConversationalResponse {

}
