/*
 * Receives the browser redirect that ends an OAuth2 authorization and hands the parsed response to
 * the waiting conversation. The response's state value is the conversation id in the registry. The
 * browser is then sent on with a 303 to the first redirect found, in a fixed order of precedence.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.id.State;

import de.obvara.security.device.csc.util.Conversations;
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
 * JAX-RS service endpoint for handling the OAuth redirect (callback).
 * <p>
 * The authorization response completes the conversation identified by its
 * state. If neither the conversation nor the integration provides a
 * redirection, this service responds with a redirection to the
 * {@link #FALLBACK_REDIRECTION_PATH} page.
 */
@Path("csc")
public class SvcCallback {

	public final static String CALLBACK_PATH = "api/csc/callback";

	/**
	 * Resolved against the request's context URI when no other redirect exists.
	 */
	private final static String FALLBACK_REDIRECTION_PATH = "csc/done.html";

	private Logger logger = LoggerFactory.getLogger(getClass());

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@GET
	@Path("callback")
	public Response callback(@Context HttpServletRequest request, @Context UriInfo uriInfo) {
		logger.trace("Incoming callback: {}", uriInfo.getRequestUri());
		AuthorizationResponse authorizationResponse;
		try {
			// Parsing covers both success and error responses, so an authorization error still
			// completes the conversation; only a malformed query gives 400.
			authorizationResponse = AuthorizationResponse.parse(uriInfo.getRequestUri());
		} catch (ParseException exception) {
			throw new BadRequestException("Invalid authorization response", exception);
		}

		State state = authorizationResponse.getState();
		if (state == null) {
			throw new BadRequestException("Invalid authorization response: missing required 'state'");
		}

		IConversation<AuthorizationResponse> conversation;
		try {
			// An expired or unknown state gives 404 rather than 400.
			conversation = ConversationRegistry.get().getConversation(state.getValue());
		} catch (ConversationExpired exception) {
			// The conversation for the given state is no longer available
			throw new NotFoundException("Unexpected authorization response", exception);
		}

		// Read before the redirect is removed so it can still be used as the second choice.
		URI integrationRedirection = ConversationServiceTools.getRedirectUriExpanded(conversation);
		// Clear the redirection before completing the conversation
		Conversations.removeRedirection(conversation);

		conversation.complete(authorizationResponse);
		// Precedence is a redirect set while the conversation completes, then the integration
		// redirect read earlier, then the fallback page.
		URI redirection = Conversations.getRedirection(conversation);
		if (redirection == null) {
			redirection = integrationRedirection;
			if (redirection == null) {
				redirection = JaxrsTools.getUriBuilderContext(request).path(FALLBACK_REDIRECTION_PATH).build();
			}
		}
		logger.trace("Redirecting conversation {} to {}", conversation, redirection);
		// seeOther sends a 303, so the browser follows it with a GET.
		return Response.seeOther(redirection).build();
	}

}
