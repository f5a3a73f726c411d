/*
 * Runs an OAuth2 authorization-code flow that yields an access token authorizing a signature over
 * given document digests. authorizeSignature builds claims from the credential id and digests,
 * asks a subclass for the authorization request and redirects the conversation to that request's
 * URI. When the conversation completes with an authorization response, the code is exchanged for
 * tokens at the token endpoint. Endpoints, client id, secret, scope and SSL context come in
 * through setters. The secret and SSL context must be set before any token request, since
 * getClientSecretValue and createClientAuthentication read them without a check.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.as.AuthorizationServerMetadata;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.PKITLSClientAuthentication;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.device.ais.util.Conversations;
import de.obvara.security.device.ais.util.HttpRequestHandler;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.jaxrs.RequestContext;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import net.minidev.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RaxAuthorizer implements Authorizer {

	/**
	 * The empty URI is treated like null, so a blank configured value also counts as unset.
	 */
	private static final URI EMPTY_URI = URI.create("");

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected final HttpRequestHandler httpRequestHandler = new HttpRequestHandler(logger);

	private SSLContext sslContext;

	private URI callbackUri;

	private Issuer issuer;

	private URI authorizationEndpoint;

	private URI tokenEndpoint;

	private ClientID clientId;

	private Secret clientSecret;

	private Scope scope;

	private AuthorizationServerMetadata authorizationServerMetadata;

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	public void setCallbackUri(URI callbackUri) {
		this.callbackUri = callbackUri;
	}

	protected URI getCallbackUri() {
		// Falling back to a path under the current request context means this call needs a request
		// context to be available.
		if (isUndefined(callbackUri)) {
			// when not given -> use a relative URI (relative to default application context)
			return RequestContext.get()
					.getUriBuilderContext()
					.path("api/rax/callback")
					.build();
		}

		return callbackUri;
	}

	public void setIssuer(String issuer) {
		this.issuer = new Issuer(issuer);
	}

	protected Issuer getIssuer() {
		return issuer;
	}

	public void setAuthorizationEndpoint(URI authorizationEndpoint) {
		this.authorizationEndpoint = authorizationEndpoint;
	}

	protected URI getAuthorizationEndpoint() {
		return authorizationEndpoint;
	}

	public void setTokenEndpoint(URI tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	protected URI getTokenEndpoint() {
		return tokenEndpoint;
	}

	public void setClientId(String clientId) {
		this.clientId = new ClientID(clientId);
	}

	protected ClientID getClientId() {
		return clientId;
	}

	public void setClientSecret(Secret clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * The client secret must have been set.
	 */
	protected String getClientSecretValue() {
		return this.clientSecret.getString();
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	protected Scope getScope() {
		return scope;
	}

	@Override
	public IConversation<AccessToken> authorizeSignature(String credentialId, List<IDigest> digests,
			SignatureEvidence signatureEvidence) {

		// The conversation handle also serves as the client session id and OAuth state, which ties
		// the later callback back to this conversation.
		var conversation = new Conversation<AuthorizationResponse>("RAX/oauth2/auth (credential)");

		logger.debug("Beginning signature authorization: conversation={}, credentialId={}, digests={}",
				conversation.getHandle(), credentialId, digests);

		var nonce = new Nonce();

		AuthorizationRequest authorizationRequest;
		// the token request repeats the redirect URI of the authorization request
		URI redirectionUri;
		// Failures while building the request are returned as an already failed conversation
		// instead of being thrown to the caller.
		try {
			var claims = createClaims(credentialId, digests, signatureEvidence);
			authorizationRequest = createAuthorizationRequest(conversation.getHandle(), claims, nonce);
			// The redirect URI is captured now, so the code grant later repeats the same value the
			// authorization request used.
			redirectionUri = getCallbackUri();
		} catch (GeneralException | IOException e) {
			return Conversation.failed(e);
		}

		redirect(conversation, authorizationRequest.toURI());

		// Each stage runs only after the previous one succeeds. A failed authorization response or
		// token response ends the chain with the GeneralException thrown there.
		return conversation //
				.thenApply(response -> createAuthorizationGrant(response, redirectionUri))
				.thenApply(this::requestTokens) //
				.thenApply(tokens -> {
					logger.debug("Signature authorized successfully: conversation={}", conversation.getHandle());
					return tokens.getAccessToken();
				});

	}

	/**
	 * The metadata is resolved from the issuer on first use and cached. A failed resolve leaves
	 * the field null, so the next call tries again.
	 */
	protected AuthorizationServerMetadata getAuthorizationServerMetadata() throws GeneralException, IOException {
		if (authorizationServerMetadata == null) {
			authorizationServerMetadata = OIDCProviderMetadata.resolve(issuer);
		}
		return authorizationServerMetadata;
	}

	protected boolean isUndefined(URI uri) {
		return uri == null || uri.equals(EMPTY_URI);
	}

	/**
	 * The digests must not be null. For two digests and evidence with one item, the first label
	 * comes from the evidence and the second from the message "RaxAuthorizer.documentLabel" with
	 * argument 2. Digests are Base64-encoded in list order.
	 */
	private JSONObject createClaims(String credentialId, List<IDigest> digests, SignatureEvidence signatureEvidence) {

		var claims = new JSONObject();
		if (credentialId != null) {
			claims.put("credentialID", credentialId);
		}

		var digestAlgorithm = getDigestAlgorithm(digests);
		if (digestAlgorithm != null) {
			claims.put("hashAlgorithmOID", digestAlgorithm.getOid());
		}

		var labels = signatureEvidence == null
				? List.<SignatureItemEvidence>of()
				: signatureEvidence.getItems();
		var documentDigests = new ArrayList<JSONObject>();
		var digestIndex = 0;
		for (var digest : digests) {
			var base64Digest = Base64.getEncoder().encodeToString(digest.getBytes());

			String label;
			if (digestIndex < labels.size()) {
				var signatureItemEvidence = labels.get(digestIndex);
				label = signatureItemEvidence.getLabel();
			} else {
				label = getMessage("RaxAuthorizer.documentLabel", digestIndex + 1); // 1-based!
			}
			var digestObject = new JSONObject()
					.appendField("hash", base64Digest)
					.appendField("label", label);
			documentDigests.add(digestObject);

			digestIndex++;
		}
		// documentDigests is always set, even to an empty list, while credentialID and
		// hashAlgorithmOID appear only when available.
		claims.put("documentDigests", documentDigests);

		return claims;
	}

	private DigestAlgorithm getDigestAlgorithm(List<IDigest> digests) {
		// Only the first digest's algorithm is looked up, and the others are not checked. An empty
		// list or an unknown name leaves out hashAlgorithmOID.
		if (digests.isEmpty()) {
			return null;
		}
		return DigestAlgorithm.lookupAlgorithm(digests.get(0).getAlgorithmName());
	}

	private AuthorizationGrant createAuthorizationGrant(AuthorizationResponse authorizationResponse, URI callbackUri)
			throws GeneralException {

		if (authorizationResponse.indicatesSuccess()) {
			var authorizationCode = authorizationResponse.toSuccessResponse().getAuthorizationCode();
			return new AuthorizationCodeGrant(authorizationCode, callbackUri);
		}

		var errorObject = authorizationResponse.toErrorResponse().getErrorObject();
		// The error object is passed as the cause as well, so callers can read the server's error
		// code from the exception.
		throw new GeneralException(getMessage("RaxAuthorizer.signatureAuthorizationFailed", errorObject), errorObject);

	}

	protected abstract AuthorizationRequest createAuthorizationRequest(String clientSessionId, JSONObject claims, Nonce nonce) throws GeneralException, IOException;

	/**
	 * Stores the target on the conversation and sets an HTTP redirect as its reply. It then
	 * publishes the conversation in the registry, so the callback can find it by handle.
	 */
	private void redirect(IConversation<?> conversation, URI redirectionTarget) {
		Conversations.setRedirection(conversation, redirectionTarget);
		conversation.setReplyStage(new HttpRedirectStage(redirectionTarget, false, false));
		ConversationRegistry.publishForLifetime(conversation);
		logger.trace("Redirected conversation {} to {}", conversation, redirectionTarget);
	}

	private OIDCTokens requestTokens(AuthorizationGrant authorizationGrant) throws IOException, GeneralException {
		logger.trace("Requesting token");

		// the client secret is additionally sent in the request body
		var customParams = Map.of("client_secret", List.of(getClientSecretValue()));

		// The two nulls leave out scope and resource parameters from the token request.
		var tokenRequest = new TokenRequest(tokenEndpoint, createClientAuthentication(), authorizationGrant, null, null, customParams);

		OIDCTokenResponse tokenResponse;
		try {
			tokenResponse = httpRequestHandler.send(tokenRequest, this::parseOidcTokenResponse);
		} catch (ParseException e) {
			throw new GeneralException(getMessage("RaxAuthorizer.invalidTokenResponse"), e);
		}

		if (tokenResponse.indicatesSuccess()) {
			return tokenResponse.toSuccessResponse().getOIDCTokens();
		}

		var errorObject = tokenResponse.toErrorResponse().getErrorObject();
		throw new GeneralException(getMessage("RaxAuthorizer.tokenRequestFailed", errorObject));
	}

	private OIDCTokenResponse parseOidcTokenResponse(HTTPResponse httpResponse) throws ParseException {
		// Only status 200 or 201 is accepted. Any other status raises ParseException, which
		// requestTokens reports as an invalid token response.
		httpResponse.ensureStatusCode(HTTPResponse.SC_OK, HTTPResponse.SC_CREATED);

		var jsonObject = httpResponse.getContentAsJSONObject();
		return OIDCTokenResponse.parse(jsonObject);
	}

	protected ClientAuthentication createClientAuthentication() {
		return new PKITLSClientAuthentication(clientId, sslContext.getSocketFactory());
	}

	/**
	 * Produces "message: description (code)", for example "msg: expired (invalid_grant)". A
	 * missing description gives "msg (invalid_grant)", and a missing code is shown as "unknown".
	 */
	protected String getMessage(String messageKey, ErrorObject errorObject) {
		var message = getMessage(messageKey);

		if (errorObject == null) {
			return message;
		}

		var errorCode = errorObject.getCode();
		if (errorCode == null || errorCode.isEmpty()) {
			errorCode = "unknown";
		}

		var errorDescription = errorObject.getDescription();
		if (errorDescription == null || errorDescription.isEmpty()) {
			return String.format("%s (%s)", message, errorCode);
		}

		return String.format("%s: %s (%s)", message, errorDescription, errorCode);
	}

	protected String getMessage(String messageKey, Object... args) {
		return PACKAGE.Messages.getString(messageKey, args);
	}

	@Override
	public String toString() {
		return String.format("%s(%s)", getClass().getSimpleName(), getToStringDetails());
	}

	protected String getToStringDetails() {
		// The client secret is printed as "*", so it does not appear in logs that use toString.
		return String.format("clientId=%s, clientSecret=*, scope=%s, issuer=%s, authorizationEndpoint=%s, tokenEndpoint=%s, callbackUri=%s",
				clientId, scope, issuer, authorizationEndpoint, tokenEndpoint, callbackUri);
	}

}
