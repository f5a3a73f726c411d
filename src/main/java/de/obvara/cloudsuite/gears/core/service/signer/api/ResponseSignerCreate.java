package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * The answer to a {@link RequestSignerCreate}.
 */
public class ResponseSignerCreate extends ConversationalResponse {

}
