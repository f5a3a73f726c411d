/*
 * Builds a pushed authorization request as a POST to the endpoint passed to the constructor. The
 * constructor only stores the values. toHTTPRequest gathers every non-null value into one JSON
 * object, serializes it and passes it through setQuery under a JSON content type. Client
 * authentication is applied last, if one was given.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.common.contenttype.ContentType;
import com.nimbusds.oauth2.sdk.AbstractRequest;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.openid.connect.sdk.claims.SessionID;

import java.net.URI;

import net.minidev.json.JSONObject;

public class PushedRaxAuthorizationRequest extends AbstractRequest {

	private ClientAuthentication clientAuthentication;

	private ClientID clientId;

	private Secret clientSecret;

	private Scope scope;

	private IdentMethod identMethod;

	private LoginHint loginHint;

	private SessionID clientSessionId;

	private URI redirectUri;

	private JSONObject claims;

	public PushedRaxAuthorizationRequest(URI endpointUri, ClientAuthentication clientAuthentication, ClientID clientId,
			Secret clientSecret, Scope scope, LoginHint loginHint, IdentMethod identMethod, SessionID clientSessionId,
			URI redirectUri, JSONObject claims) {
		super(endpointUri);
		this.clientAuthentication = clientAuthentication;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.identMethod = identMethod;
		this.loginHint = loginHint;
		this.scope = scope;
		this.clientSessionId = clientSessionId;
		this.redirectUri = redirectUri;
		this.claims = claims;
	}

	@Override
	public HTTPRequest toHTTPRequest() {
		// Each value is optional: a null field is left out of the JSON rather than written as a
		// null member, so an empty request yields "{}".
		var requestParams = new JSONObject();
		if (clientId != null) {
			// The client id and secret go into the JSON even when a ClientAuthentication is also
			// given, so both can reach the endpoint.
			requestParams.put("client_id", clientId.getValue());
		}
		if (clientSecret != null) {
			requestParams.put("client_secret", clientSecret.getValue());
		}
		if (scope != null) {
			requestParams.put("scope", scope.toString());
		}
		if (identMethod != null) {
			// Ident method and login hint are nested as JSON objects, while scope, session id and
			// redirect URI are flattened to strings.
			requestParams.put("ident_method", identMethod.toJSONObject());
		}
		if (loginHint != null) {
			requestParams.put("login_hint", loginHint.toJSONObject());
		}
		if (clientSessionId != null) {
			requestParams.put("client_session_id", clientSessionId.getValue());
		}
		if (redirectUri != null) {
			requestParams.put("redirect_uri", redirectUri.toString());
		}
		if (claims != null) {
			requestParams.put("claims", claims);
		}

		// The entity content type and query must be set before authentication is applied, because
		// applyTo works on the finished request.
		var httpRequest = new HTTPRequest(HTTPRequest.Method.POST, getEndpointURI());
		httpRequest.setEntityContentType(ContentType.APPLICATION_JSON);
		httpRequest.setQuery(requestParams.toJSONString());

		if (clientAuthentication != null) {
			// applyTo lets the authentication method add what it needs to the request, such as
			// headers or transport settings.
			clientAuthentication.applyTo(httpRequest);
		}

		return httpRequest;
	}

}
