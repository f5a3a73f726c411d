package de.obvara.tools.conversation.service.impl;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.IReplyStage;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The conversation service: a client polls a conversation a service call created (by its
 * handle), acknowledges its current reply stage with an outcome, or cancels it. Each call answers
 * the snapshot of the conversation after the call; a conversation that has ended is unpublished
 * once its final stage has been answered. An unknown handle gives 404.
 */
@Path("/v1/conversation")
public class SvcConversation {

	private static final Logger Log = LoggerFactory.getLogger(SvcConversation.class);

	@Autowired(required = false)
	private IConversationRegistry conversationRegistry;

	/**
	 * Hands <code>outcome</code> of the request to the current reply stage and answers the stage
	 * that follows.
	 */
	@POST
	@Path("/acknowledge")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ConversationalResponse acknowledge(RequestAcknowledge request) {
		IConversation<?> conversation = lookup(request == null ? null : request.getConversationHandle());
		IReplyStage stage = conversation.getReplyStage();
		Log.debug("acknowledge {} at {} with {}", conversation, stage, request.getOutcome());
		if (!stage.isFinal()) {
			stage.ack(request.getOutcome());
		}
		return createResponse(new ConversationalResponse(), conversation);
	}

	/**
	 * Cancels the conversation (and the work behind it) and answers its final stage.
	 */
	@POST
	@Path("/cancel")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ResponseCancel cancel(RequestCancel request) {
		IConversation<?> conversation = lookup(request == null ? null : request.getConversationHandle());
		Log.debug("cancel {}", conversation);
		conversation.cancel(true);
		return createResponse(new ResponseCancel(), conversation);
	}

	/**
	 * The current state of the conversation named by "conversationHandle".
	 */
	@POST
	@Path("/get")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ConversationalResponse get(Map<String, Object> request) {
		Object handle = request == null ? null : request.get("conversationHandle");
		IConversation<?> conversation = lookup(handle == null ? null : String.valueOf(handle));
		return createResponse(new ConversationalResponse(), conversation);
	}

	protected <T extends ConversationalResponse> T createResponse(T response, IConversation<?> conversation) {
		IReplyStage stage = conversation.getReplyStage();
		DtoReplyStage published = ConversationServiceTools.createDtoReplyStage(conversation, stage);
		response.setSnapshot(ConversationServiceTools.createDtoConversationSnapshot(conversation, published));
		if (stage.isFinal()) {
			getConversationRegistry().unpublish(conversation);
		}
		return response;
	}

	protected IConversationRegistry getConversationRegistry() {
		return conversationRegistry == null ? ConversationRegistry.get() : conversationRegistry;
	}

	protected IConversation<?> lookup(String handle) {
		if (handle == null || handle.isEmpty()) {
			throw new BadRequestException("'conversationHandle' required");
		}
		try {
			return getConversationRegistry().getConversation(handle);
		} catch (ConversationExpired e) {
			throw new NotFoundException(e.getMessage(), e);
		}
	}

	public void setConversationRegistry(IConversationRegistry conversationRegistry) {
		this.conversationRegistry = conversationRegistry;
	}

}
