package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * The answer to a {@link RequestExecute}: the snapshot of the action's conversation.
 */
public class ResponseExecute extends ConversationalResponse {

}
