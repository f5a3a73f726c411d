package de.obvara.security.device.ais.rax;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.id.State;

import de.obvara.security.device.ais.util.Conversations;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service to manage a signature authorization using the redirect.
 * <p>
 * The service will complete a pending {@link IConversation}. The trigger to
 * complete the conversation is receiving the authorization callback, whose
 * {@code state} identifies the conversation.
 * <p>
 * The conversation must be completed in the same node/jvm that received the
 * redirect, thus the service must be load balanced.
 */
@Path("rax")
public class SvcRaxCallback {

	/**
	 * The last two segments match the class path "rax" and the method path "callback".
	 */
	public static final String CALLBACK_PATH = "api/rax/callback";
	/**
	 * Resolved against the request context only when neither the conversation nor the integration
	 * supplies a redirection.
	 */
	private static final String FALLBACK_REDIRECTION_PATH = "rax/done.html";

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Completes the pending conversation.
	 * <p>
	 * This method must be load balanced, so that this method is invoked on the
	 * same node/jvm that started the conversation.
	 * <p>
	 * This method will first parse the {@link AuthorizationResponse} received
	 * by the authorization service. The parsed response will provide the
	 * necessary information to find the conversation. This conversation will
	 * be completed by the received {@link AuthorizationResponse}. Eventually a
	 * redirection to the original redirection URI will be performed to
	 * complete the signature process from the client (e.g. browser).
	 *
	 * @throws BadRequestException
	 *             if the authorization response is invalid (e.g. missing the
	 *             state parameter)
	 * @throws NotFoundException
	 *             if the conversation has expired or was never created / the
	 *             processing state of the signature process is unknown; reasons
	 *             might be the wrong routing of the request (the request was
	 *             not routed the node that created the conversation)
	 */
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@GET
	@Path("callback")
	public Response callback(@Context HttpServletRequest request, @Context UriInfo uriInfo) {
		// parse the response sent by the authorization service
		AuthorizationResponse authorizationResponse;
		try {
			// Parses the full request URI, query included; a malformed response yields 400 instead
			// of a server error.
			authorizationResponse = AuthorizationResponse.parse(uriInfo.getRequestUri());
		} catch (ParseException e) {
			throw new BadRequestException("Invalid authorization response", e);
		}
		// the state contains the conversation id
		State state = authorizationResponse.getState();
		if (state == null) {
			throw new BadRequestException("Invalid authorization response: missing required 'state'");
		}
		// try to lookup the conversation using the retrieved state
		IConversation<AuthorizationResponse> conversation;
		try {
			// The state value is the conversation id, so a conversation held by another node
			// cannot be found here and ends in 404.
			conversation = ConversationRegistry.get().getConversation(state.getValue());
		} catch (ConversationExpired e) {
			// either expired or we routed incorrectly; this might occur if this
			// call is NOT load balanced
			throw new NotFoundException("Unexpected authorization response", e);
		}
		// get the integration redirectUri provided by the integration service
		URI integrationRedirection = ConversationServiceTools.getRedirectUriExpanded(conversation);
		// remove conversation property to avoid redirection into callback loop
		Conversations.removeRedirection(conversation);
		// complete the conversation
		conversation.complete(authorizationResponse);
		// get provided redirection (client => this route => client)
		URI redirection = Conversations.getRedirection(conversation);
		// Precedence is the conversation's redirection, then the integration redirect URI, then
		// the local done page, so a redirection is always set.
		if (redirection == null) {
			// if no redirection is provided, use the redirectUri for the
			// integration
			redirection = integrationRedirection;
			if (redirection == null) {
				// if no redirection was specified by both the client and the
				// integration, fall back to the local done page
				redirection = JaxrsTools
						.getUriBuilderContext(request)
						.path(FALLBACK_REDIRECTION_PATH)
						.build();
			}
		}
		logger.trace("Redirecting conversation {} to {}", conversation, redirection);
		// 303 See Other makes the client follow the redirection with a GET.
		return Response
				.seeOther(redirection)
				.build();
	}

}
