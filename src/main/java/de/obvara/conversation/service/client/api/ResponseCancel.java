package de.obvara.conversation.service.client.api;

/**
 * The answer to a {@link RequestCancel}: the snapshot of the conversation after the cancel.
 */
public class ResponseCancel extends ConversationalResponse {

}
