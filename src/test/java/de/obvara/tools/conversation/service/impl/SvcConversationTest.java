/*
 * Runs SvcConversation against a private ConversationRegistry. get returns a snapshot DTO with the
 * handle, name and reply stage type and URI. acknowledge hands an outcome to the current stage's
 * callback. A handle that does not resolve gives NotFoundException. The last two tests call
 * ConversationServiceTools directly: one checks how an ErrorStage maps to an error code, message
 * and HTTP status, and the other checks how IntegrationOptions stored on a conversation set the
 * embedded flag and the redirect URI.
 */
package de.obvara.tools.conversation.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ErrorStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;

import jakarta.ws.rs.NotFoundException;

import java.net.URI;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The conversation service as a polling client uses it: get, acknowledge a redirect stage,
 * cancel; and how reply stages are published.
 */
class SvcConversationTest {

	/**
	 * JUnit creates a new test instance per method by default, so each test gets its own registry
	 * and sees none of the conversations published by another test.
	 */
	private final ConversationRegistry registry = new ConversationRegistry();

	/**
	 * The service resolves handles only in the registry injected here.
	 */
	private SvcConversation createService() {
		SvcConversation service = new SvcConversation();
		service.setConversationRegistry(registry);
		return service;
	}

	private RequestAcknowledge acknowledge(String handle, Object outcome) {
		RequestAcknowledge request = new RequestAcknowledge();
		request.setConversationHandle(handle);
		request.setOutcome(outcome);
		return request;
	}

	@Test
	void clientPollsAcknowledgesARedirectAndGetsTheResult() {
		Conversation<String> conversation = new Conversation<>("signer");
		HttpRedirectStage page = new HttpRedirectStage("https://example.org/page", false, false);
		// The ack callback completes the conversation, so acknowledging the redirect moves it
		// straight to a final result stage.
		page.onAck(outcome -> conversation.complete("done " + outcome));
		conversation.setReplyStage(page);
		registry.publish(conversation);
		SvcConversation service = createService();

		// The request is a map keyed by "conversationHandle".
		ConversationalResponse polled = service.get(Map.of("conversationHandle", conversation.getHandle()));
		assertEquals(conversation.getHandle(), polled.getSnapshot().getHandle());
		assertEquals("signer", polled.getSnapshot().getName());
		assertEquals(DtoReplyStage.TYPE_REDIRECT, polled.getSnapshot().getReplyStage().getType());
		assertEquals("https://example.org/page", polled.getSnapshot().getReplyStage().getUri());

		// acknowledge returns the snapshot taken after the ack, which already holds the result
		// "done ok".
		ConversationalResponse acknowledged = service.acknowledge(acknowledge(conversation.getHandle(), "ok"));
		DtoReplyStage stage = acknowledged.getSnapshot().getReplyStage();
		assertTrue(stage.isFinal());
		assertEquals("done ok", ((DtoResultStage) stage).getResult());
		// the final stage has been answered: the conversation is gone
		assertThrows(NotFoundException.class,
				() -> service.get(Map.of("conversationHandle", conversation.getHandle())));
	}

	@Test
	void cancelEndsTheConversationWithACancelStage() {
		Conversation<String> conversation = new Conversation<>("validator");
		registry.publish(conversation);
		SvcConversation service = createService();
		// A conversation with no reply stage set that is not done is reported as processing.
		assertEquals(DtoReplyStage.TYPE_PROCESSING,
				service.get(Map.of("conversationHandle", conversation.getHandle())).getSnapshot().getReplyStage()
						.getType());

		RequestCancel request = new RequestCancel();
		request.setConversationHandle(conversation.getHandle());
		ResponseCancel response = service.cancel(request);
		assertEquals(DtoReplyStage.TYPE_CANCEL, response.getSnapshot().getReplyStage().getType());
		assertTrue(conversation.isCancelled());
		// After the first cancel the handle no longer resolves, so repeating the same request
		// gives NotFoundException.
		assertThrows(NotFoundException.class, () -> service.cancel(request));
	}

	@Test
	void errorStagesCarryCodeMessageAndStatus() {
		Conversation<String> conversation = new Conversation<>("validator");
		DtoReplyStage badRequest = ConversationServiceTools.createDtoReplyStage(conversation,
				new ErrorStage(new IllegalArgumentException("'document' required")));
		assertEquals(DtoReplyStage.TYPE_ERROR, badRequest.getType());
		// The code is the throwable's simple class name, the message is its own message, and
		// IllegalArgumentException maps to status 400.
		assertEquals("IllegalArgumentException", badRequest.getError().getCode());
		assertEquals("'document' required", badRequest.getError().getMessage());
		assertEquals(400, badRequest.getError().getStatus());

		DtoReplyStage notFound = ConversationServiceTools.createDtoReplyStage(conversation,
				new ErrorStage(new RuntimeException(new NotFoundException("no such document"))));
		assertEquals(404, notFound.getError().getStatus());
		assertEquals(500, ConversationServiceTools
				.createDtoReplyStage(conversation, new ErrorStage(new IllegalStateException("broken"))).getError()
				.getStatus());
	}

	@Test
	void integrationOptionsEmbedPagesAndGiveTheRedirectUri() {
		Conversation<String> conversation = new Conversation<>("viewer");
		// Without integration options there is no redirect URI.
		assertNull(ConversationServiceTools.getRedirectUriExpanded(conversation));
		HttpRedirectStage page = new HttpRedirectStage(URI.create("/ng/viewer"), false, false);
		assertFalse(ConversationServiceTools.createDtoReplyStage(conversation, page).isEmbedded());

		IntegrationOptions options = new IntegrationOptions();
		options.setEmbedded(true);
		options.setRedirectUri("https://client.example.org/back");
		ConversationServiceTools.setIntegrationOptions(conversation, options);
		// Only the options change between the two calls, so the embedded flag comes from the
		// conversation's options, not from the stage.
		assertTrue(ConversationServiceTools.createDtoReplyStage(conversation, page).isEmbedded());
		assertEquals(URI.create("https://client.example.org/back"),
				ConversationServiceTools.getRedirectUriExpanded(conversation));

		// Setting null removes the options again.
		ConversationServiceTools.setIntegrationOptions(conversation, null);
		assertNull(ConversationServiceTools.getIntegrationOptions(conversation));
	}

}
