/*
 * Pushes the authorization details to a separate endpoint first, then builds a short browser
 * authorization request that only refers to them. createAuthorizationRequest sends the pushed
 * request with the inherited HTTP handler and TLS client authentication. It checks the response
 * and returns an authorization request that carries the request URI the server handed back. The
 * pushed endpoint, ident method and login hint are set through setters before use; a null ident
 * method or login hint is simply left out of the pushed request.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.PushedAuthorizationResponse;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.claims.SessionID;

import java.io.IOException;
import java.net.URI;

import net.minidev.json.JSONObject;

public class PushingRaxAuthorizer extends RaxAuthorizer {

	private URI pushedAuthorizationRequestEndpoint;

	private IdentMethod identMethod;

	private LoginHint loginHint;

	public void setPushedAuthorizationRequestEndpoint(URI pushedAuthorizationRequestEndpoint) {
		this.pushedAuthorizationRequestEndpoint = pushedAuthorizationRequestEndpoint;
	}

	public void setIdentMethod(IdentMethod identMethod) {
		this.identMethod = identMethod;
	}

	public void setLoginHint(LoginHint loginHint) {
		this.loginHint = loginHint;
	}

	@Override
	protected AuthorizationRequest createAuthorizationRequest(String clientSessionId, JSONObject claims, Nonce nonce)
			throws GeneralException, IOException {

		// The conversation handle becomes the client session id here and the state below, so both
		// requests carry the same value. Wrapping the secret assumes the inherited client secret
		// has been set.
		var pushedAuthorizationRequest = new PushedRaxAuthorizationRequest(
				pushedAuthorizationRequestEndpoint, createClientAuthentication(), getClientId(),
				new Secret(getClientSecretValue()), getScope(),
				loginHint, identMethod, new SessionID(clientSessionId), getCallbackUri(), claims);

		PushedAuthorizationResponse pushedAuthorizationResponse;
		try {
			pushedAuthorizationResponse = httpRequestHandler.send(pushedAuthorizationRequest,
					PushedAuthorizationResponse::parse);
		} catch (ParseException e) {
			// A response that cannot be parsed is rethrown as a GeneralException with its own
			// message, keeping the parse error as its cause.
			throw new GeneralException(PACKAGE.Messages.getString("PushingRaxAuthorizer.invalidPushedAuthorizationResponse"), e);
		}

		// An error response fails the flow, and its error code and description are added to the
		// message through getMessage.
		if (!pushedAuthorizationResponse.indicatesSuccess()) {
			throw new GeneralException(getMessage("PushingRaxAuthorizer.pushedAuthorizationRequestFailed",
					pushedAuthorizationResponse.toErrorResponse().getErrorObject()));
		}


		// Scope, claims and redirect URI are not repeated here because the server already holds
		// them under the request URI. Only the state and nonce travel in the browser request.
		return new AuthorizationRequest.Builder(ResponseType.CODE, getClientId())
				.endpointURI(getAuthorizationEndpoint())
				.requestURI(pushedAuthorizationResponse.toSuccessResponse().getRequestURI())
				.state(new State(clientSessionId))
				.customParameter("nonce", nonce.toString())
				.build();

	}

	@Override
	protected String getToStringDetails() {
		return String.format("%s, pushedAuthorizationRequestEndpoint=%s, identMethod=%s, loginHint=%s",
				super.getToStringDetails(), pushedAuthorizationRequestEndpoint, identMethod, loginHint);
	}
}
