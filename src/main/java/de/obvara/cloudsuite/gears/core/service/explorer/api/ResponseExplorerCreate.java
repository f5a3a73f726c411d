package de.obvara.cloudsuite.gears.core.service.explorer.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * The answer to a {@link RequestExplorerCreate}.
 */
public class ResponseExplorerCreate extends ConversationalResponse {

}
