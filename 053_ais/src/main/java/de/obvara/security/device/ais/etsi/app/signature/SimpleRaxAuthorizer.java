/*
 * Builds a plain authorization-code request that carries everything in the browser redirect
 * itself: scope, callback URI, state, nonce, and the claims serialized as a JSON string parameter.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.openid.connect.sdk.Nonce;

import java.io.IOException;

import net.minidev.json.JSONObject;

public class SimpleRaxAuthorizer extends RaxAuthorizer {

	@Override
	protected AuthorizationRequest createAuthorizationRequest(String clientSessionId, JSONObject claims, Nonce nonce)
			throws GeneralException, IOException {
		// The state is the conversation handle, which the callback uses to find the waiting
		// conversation.
		return new AuthorizationRequest.Builder(ResponseType.CODE, getClientId())
				.endpointURI(getAuthorizationEndpoint())
				.scope(getScope())
				.redirectionURI(getCallbackUri())
				.state(new State(clientSessionId))
				.customParameter("claims", claims.toJSONString())
				.customParameter("nonce", nonce.toString())
				.build();
	}

}
