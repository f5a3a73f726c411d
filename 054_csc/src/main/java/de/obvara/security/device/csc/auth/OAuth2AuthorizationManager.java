/*
 * Obtains CSC access tokens through the OAuth2 authorization code flow with PKCE, for both
 * service-level and credential-level access. Service access is cached. authorizeService returns a
 * completed conversation while the stored token is inside its lifetime minus the margin, and
 * otherwise renews it with the stored refresh token. Only then does it send the user through one
 * shared authorization conversation. Each interactive flow builds an authorization request,
 * publishes a redirecting conversation, and chains the returned code into a token request at the
 * service's token endpoint. Credential tokens go only to the caller and are never stored in the
 * cached fields.
 */
package de.obvara.security.device.csc.auth;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.TokenRevocationRequest;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretPost;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Token;
import com.nimbusds.oauth2.sdk.token.Tokens;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.device.csc.client.ServiceInfo;
import de.obvara.security.device.csc.oauth2.HttpRequestHandler;
import de.obvara.security.device.csc.oauth2.TokenResponseParser;
import de.obvara.security.device.csc.util.Conversations;
import de.obvara.security.device.csc.util.ZonedConversation;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.zones.IZone;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for CSC access using the OAuth2 authorization code
 * workflow.
 */
public class OAuth2AuthorizationManager implements AuthorizationManager {

	/**
	 * The default duration subtracted/added to the remaining access token
	 * lifetime for early/late expiration.
	 */
	public static final Duration DEFAULT_ACCESS_TOKEN_LIFETIME_MARGIN = Duration.ofMinutes(1);

	/**
	 * The maximum description length sent with credential authorization.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 500;

	private Logger logger = LoggerFactory.getLogger(getClass());

	private HttpRequestHandler httpRequestHandler = new HttpRequestHandler(logger);

	private ClientID clientId;
	private Secret clientSecret;

	/**
	 * Empty by default, so the loops that copy custom parameters into requests add nothing until a
	 * setter supplies a map.
	 */
	private Map<String, List<String>> customServiceParameters = Map.of();
	private Map<String, List<String>> customCredentialParameters = Map.of();

	private AccountTokenSupplier accountTokenSupplier;

	/**
	 * Added to the current time before it is compared with the expiration time. With the default
	 * one minute, a 3600 s token is reused only during its first 3540 s, while a negative margin
	 * would allow use past the reported lifetime.
	 */
	private Duration accessTokenLifetimeMargin = DEFAULT_ACCESS_TOKEN_LIFETIME_MARGIN;

	/**
	 * The callback URI for authorization responses; if <code>null</code>, it is
	 * derived from the active request context.
	 */
	private URI callbackUri;

	// Will be used for synchronizing access to all fields below
	private Object lock = new Object();
	private AccessTokenResponse accessTokenResponse;
	/**
	 * Instant.MIN means no usable token is cached: now plus any margin is never before it, so the
	 * cache check in authorizeService fails.
	 */
	private Instant accessTokenExpirationTime = Instant.MIN;
	/**
	 * Set from each successful service token response and cleared when a refresh fails or access
	 * is revoked. A non-null value lets authorizeService renew without user interaction.
	 */
	private RefreshToken refreshToken;
	/**
	 * The single pending interactive service authorization, handed to every caller until it is
	 * done and then replaced by the next call that needs one.
	 */
	private IConversation<AccessTokenResponse> serviceAuthorizationConversation;

	/**
	 * Wrapped as the OAuth2 client ID, which is used both in authorization requests and in client
	 * authentication at the token and revocation endpoints.
	 */
	public void setClientId(String clientId) {
		this.clientId = new ClientID(clientId);
	}

	public void setClientSecret(Secret clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setCustomServiceParameters(Map<String, List<String>> customServiceParameters) {
		this.customServiceParameters = customServiceParameters;
	}

	public void setCustomCredentialParameters(Map<String, List<String>> customCredentialParameters) {
		this.customCredentialParameters = customCredentialParameters;
	}

	public void setAccountTokenSupplier(AccountTokenSupplier accountTokenSupplier) {
		this.accountTokenSupplier = accountTokenSupplier;
	}

	public void setAccessTokenLifetimeMargin(Duration accessTokenLifetimeMargin) {
		this.accessTokenLifetimeMargin = accessTokenLifetimeMargin;
	}

	public void setCallbackUri(URI callbackUri) {
		this.callbackUri = callbackUri;
	}

	@Override
	public IConversation<AccessTokenResponse> authorizeService(IZone zone, ServiceInfo serviceInfo) {
		synchronized (lock) {
			// Check if the available access token is still valid
			if (Instant.now().plus(accessTokenLifetimeMargin).isBefore(accessTokenExpirationTime)) {
				logger.trace("Access token is still valid");
				return Conversation.completed(accessTokenResponse);
			}

			// Delete any expired access token
			accessTokenResponse = null;
			accessTokenExpirationTime = Instant.MIN;

			// Try to use the refresh token to request a new access token
			if (refreshToken != null) {
				try {
					logger.trace("Trying to refresh access token");
					// The HTTP token request runs while the lock is held, so concurrent callers
					// wait for this refresh result instead of sending their own.
					AccessTokenResponse accessTokenResponse = requestTokens(serviceInfo, new RefreshTokenGrant(
							refreshToken));
					logger.trace("Refreshed access token");

					// finishServiceAuthorization takes the lock again, which Java monitors allow
					// for the same thread, to store the new token, its expiry and the returned
					// refresh token.
					return Conversation.completed(finishServiceAuthorization(accessTokenResponse));
				} catch (GeneralException | IOException e) {
					logger.warn("Failed to refresh access token", e);
					// Dropping the refresh token stops it from being tried again on later calls,
					// and this call falls through to the interactive flow.
					refreshToken = null;
				}
			}

			// Start a new service authorization conversation as a fallback
			if (serviceAuthorizationConversation == null || serviceAuthorizationConversation.isDone()) {
				serviceAuthorizationConversation = createServiceAuthorizationConversation(zone, serviceInfo);
			}
			return serviceAuthorizationConversation;
		}
	}

	private IConversation<AccessTokenResponse> createServiceAuthorizationConversation(IZone zone,
			ServiceInfo serviceInfo) {
		// This raw conversation receives the authorization response. The value returned below is
		// the chained conversation that ends with the token response.
		IConversation<AuthorizationResponse> conversation = new ZonedConversation<>("oauth2/authorize (service)", zone);
		URI redirectionUri = determineCallbackUri();
		// A fresh PKCE verifier for each request. Its S256 challenge goes into the authorization
		// request, and the same verifier is captured for the token request, where the server
		// checks it against the challenge.
		CodeVerifier codeVerifier = new CodeVerifier();

		// The OAuth2 state parameter carries the conversation handle, and the scope is service for
		// service-level access.
		AuthorizationRequest.Builder requestBuilder = new AuthorizationRequest.Builder(ResponseType.CODE, clientId)
				.endpointURI(serviceInfo.oauth2().authorizationEndpoint())
				.state(new State(conversation.getHandle()))
				.scope(new Scope("service"))
				.redirectionURI(redirectionUri)
				.codeChallenge(codeVerifier, CodeChallengeMethod.S256);

		String accountToken = getAccountToken();
		if (accountToken != null) {
			requestBuilder.customParameter("account_token", accountToken);
		}

		// Applied after account_token, so a custom parameter with that name replaces the
		// supplier's value.
		customServiceParameters.forEach((name, values) -> requestBuilder.customParameter(name,
				values.toArray(String[]::new)));

		AuthorizationRequest request = requestBuilder.build();

		redirect(conversation, request.toURI());
		// The chain turns the authorization response into a code grant, exchanges it at the token
		// endpoint and caches the result through finishServiceAuthorization. The grant and token
		// stages can throw GeneralException, and the token request can also throw IOException.
		return conversation
				.thenApply(response -> createAuthorizationGrant(response, redirectionUri, codeVerifier))
				.thenApply(grant -> requestTokens(serviceInfo, grant))
				.thenApply(this::finishServiceAuthorization);
	}

	/**
	 * The expiry is the local clock at receipt plus the reported lifetime in seconds. With a
	 * non-negative margin, a lifetime of 0 makes the token count as expired at once.
	 */
	private AccessTokenResponse finishServiceAuthorization(AccessTokenResponse accessTokenResponse) {
		Tokens tokens = accessTokenResponse.getTokens();
		synchronized (lock) {
			this.accessTokenResponse = accessTokenResponse;
			this.accessTokenExpirationTime = Instant.now().plus(tokens.getAccessToken().getLifetime(), ChronoUnit.SECONDS);
			// Overwrites the stored refresh token even when the response has none, which leaves
			// null so the next renewal goes through the interactive flow.
			this.refreshToken = tokens.getRefreshToken();
		}
		return accessTokenResponse;
	}

	@Override
	public IConversation<AccessTokenResponse> authorizeCredential(IZone zone,
			ServiceInfo serviceInfo,
			String credentialId,
			String signatureQualifier,
			DigestAlgorithm digestAlgorithm,
			List<byte[]> hashes,
			String description) {
		// Only giving both is rejected here. Whichever one is non-null is sent later through
		// addParameterIfNotNull.
		if (credentialId != null && signatureQualifier != null) {
			throw new IllegalArgumentException("credentialId and signatureQualifier are mutual exclusive!");
		}
		// hashes is read here and below, so it must not be null. An empty list yields
		// numSignatures=0 and an empty hash value.
		logger.debug("Authorizing credential: credentialId={}, signatureQualifier={}, #hashes={}", credentialId, signatureQualifier, hashes.size());

		IConversation<AuthorizationResponse> conversation = new ZonedConversation<>("oauth2/authorize (credential)", zone);
		URI redirectionUri = determineCallbackUri();
		CodeVerifier codeVerifier = new CodeVerifier();

		// Example: two SHA-256 hashes give numSignatures=2 and, for a version 2 service,
		// hashes=<a>,<b>, where each is a 44-character URL-safe Base64 string ending in one '='.
		// Version 1 services get the parameter name hash instead.
		AuthorizationRequest.Builder requestBuilder = new AuthorizationRequest.Builder(ResponseType.CODE, clientId)
				.endpointURI(serviceInfo.oauth2().authorizationEndpoint())
				.scope(new Scope("credential"))
				.redirectionURI(redirectionUri)
				.state(new State(conversation.getHandle()))
				.customParameter("numSignatures", String.valueOf(hashes.size() ))
				.customParameter(
						serviceInfo.version().major() == 1 ? "hash" : "hashes",
						hashes.stream().map(Base64.getUrlEncoder()::encodeToString).collect(Collectors.joining(",")))
				.codeChallenge(codeVerifier, CodeChallengeMethod.S256);

		addParameterIfNotNull(requestBuilder, "credentialID", credentialId);
		addParameterIfNotNull(requestBuilder, "signatureQualifier", signatureQualifier);

		// Descriptions longer than 500 characters are cut, and a null description adds no
		// parameter.
		addParameterIfNotNull(requestBuilder, "description", truncate(description, MAX_DESCRIPTION_LENGTH));
		// The account token is fetched again from the supplier for every request.
		addParameterIfNotNull(requestBuilder, "account_token", getAccountToken());

		// These come after the customParameter calls above, so a custom entry with the same name,
		// such as credentialID or description, replaces that value.
		customCredentialParameters.forEach((name, values) -> requestBuilder.customParameter(name,
				values.toArray(String[]::new)));

		if (serviceInfo.version().major() >= 2) {
			// Sent only to services with major version 2 or above. It is set after the custom
			// parameters, so none of them can replace it.
			requestBuilder.customParameter("hashAlgorithmOID", digestAlgorithm.getOid());
		}

		AuthorizationRequest request = requestBuilder.build();

		redirect(conversation, request.toURI());
		// Unlike the service flow, the token response is returned without being stored, and every
		// call starts a new redirecting conversation.
		return conversation
				.thenApply(response -> createAuthorizationGrant(response, redirectionUri, codeVerifier))
				.thenApply(grant -> requestTokens(serviceInfo, grant));
	}

	private void addParameterIfNotNull(AuthorizationRequest.Builder builder, String name, String value) {
		if (value != null) {
			builder.customParameter(name, value);
		}
	}

	/**
	 * Counts UTF-16 chars: a 620-character string becomes its first 500, and shorter strings come
	 * back whole.
	 */
	private String truncate(String string, int maxLength) {
		if (string == null) {
			return null;
		}
		int endIndex = Math.min(string.length(), maxLength);
		return string.substring(0, endIndex);
	}

	/**
	 * A configured callback takes priority. Otherwise the path api/csc/callback is appended to the
	 * URI builder of the current request context.
	 */
	private URI determineCallbackUri() {
		if (callbackUri != null) {
			return callbackUri;
		}
		return RequestContext.get()
				.getUriBuilderContext()
				.path("api/csc/callback")
				.build();
	}

	/**
	 * The redirect URI and verifier must be the same values used in the authorization request,
	 * because the token endpoint compares them. An error response becomes a GeneralException
	 * carrying the server's error object.
	 */
	protected AuthorizationGrant createAuthorizationGrant(AuthorizationResponse authorizationResponse,
			URI redirectionUri,
			CodeVerifier codeVerifier) throws GeneralException {
		if (authorizationResponse.indicatesSuccess()) {
			AuthorizationCode code = authorizationResponse.toSuccessResponse().getAuthorizationCode();
			return new AuthorizationCodeGrant(code, redirectionUri, codeVerifier);
		}

		ErrorObject error = authorizationResponse.toErrorResponse().getErrorObject();
		throw new GeneralException(createMessage("Authorization failed", error), error);
	}

	/**
	 * Records the destination on the conversation, makes its reply an HTTP redirect there, and
	 * publishes it in the conversation registry for its lifetime.
	 */
	protected void redirect(IConversation<?> conversation, URI destination) {
		Conversations.setRedirection(conversation, destination);
		conversation.setReplyStage(new HttpRedirectStage(destination, false, false));
		ConversationRegistry.publishForLifetime(conversation);

		logger.trace("Redirected conversation {} to {}", conversation, destination);
	}

	/**
	 * Example: code access_denied with description User cancelled gives "Authorization failed:
	 * User cancelled (access_denied)". Without a description it gives "Authorization failed
	 * (access_denied)", and an empty or null code becomes unknown.
	 */
	private String createMessage(String message, ErrorObject error) {
		if (error == null) {
			return message;
		}
		String code = error.getCode();
		if (code == null || code.isEmpty()) {
			code = "unknown";
		}
		String description = error.getDescription();
		return description == null || description.isEmpty() ? String.format("%s (%s)", message, code) : String.format(
				"%s: %s (%s)", message, description, code);
	}

	/**
	 * Sends the grant with client_secret_post authentication and no scope. An unparseable response
	 * and an error response both surface as GeneralException.
	 */
	private AccessTokenResponse requestTokens(ServiceInfo serviceInfo, AuthorizationGrant authorizationGrant)
			throws IOException, GeneralException {
		logger.trace("Requesting token");

		TokenRequest tokenRequest = new TokenRequest(serviceInfo.oauth2().tokenEndpoint(),
				createClientAuthentication(), authorizationGrant, null);

		TokenResponse tokenResponse;
		try {
			tokenResponse = httpRequestHandler.send(tokenRequest, httpResponse -> TokenResponseParser.parse(httpResponse));
		} catch (ParseException cause) {
			throw new GeneralException("Invalid token response", cause);
		}

		if (tokenResponse.indicatesSuccess()) {
			return tokenResponse.toSuccessResponse();
		}

		throw new GeneralException("Failed to obtain token", tokenResponse.toErrorResponse().getErrorObject());
	}

	/**
	 * Returns null when no supplier is configured, and callers then leave out the account_token
	 * parameter.
	 */
	private String getAccountToken() {
		return accountTokenSupplier == null ? null : accountTokenSupplier.getAccountToken();
	}

	@Override
	public void revokeServiceAccess(ServiceInfo serviceInfo) {
		synchronized (lock) {
			// A pending login is cancelled and forgotten, so the next authorizeService call starts
			// a new one.
			if (serviceAuthorizationConversation != null) {
				serviceAuthorizationConversation.cancel(true);
				serviceAuthorizationConversation = null;
			}
			if (accessTokenResponse != null) {
				logger.trace("Revoking service access token");

				// revokeToken only logs failures, so the cached state below is cleared even when
				// the server call fails. The request is made while the lock is held.
				revokeToken(serviceInfo, accessTokenResponse.getTokens().getAccessToken());

				accessTokenResponse = null;
				refreshToken = null;
				accessTokenExpirationTime = Instant.MIN;
			}
		}
	}

	/**
	 * Never throws: a failed HTTP status and any request exception are only logged as warnings.
	 */
	private void revokeToken(ServiceInfo serviceInfo, Token token) {
		try {
			TokenRevocationRequest request = new TokenRevocationRequest(serviceInfo.oauth2().revocationEndpoint(),
					createClientAuthentication(), token);
			HTTPResponse response = httpRequestHandler.send(request, httpResponse -> httpResponse);
			if (!response.indicatesSuccess()) {
				logger.warn("Token revocation request failed (HTTP status {})", response.getStatusCode());
			}
		} catch (GeneralException | IOException cause) {
			logger.warn("Token revocation request failed", cause);
		}
	}

	/**
	 * client_secret_post places the client ID and secret in the form body of token and revocation
	 * requests.
	 */
	private ClientAuthentication createClientAuthentication() throws GeneralException {
		return new ClientSecretPost(clientId, new com.nimbusds.oauth2.sdk.auth.Secret(clientSecret.getString()));
	}

	@Override
	public String toString() {
		// The secret is shown as ? or none and never by its value, and a null callback is reported
		// as auto-detect.
		return String.format(
				"%s(clientId=%s, clientSecret=%s, accountToken=%s, accessTokenLifetimeMargin=%s, callback=%s)",
				getClass().getSimpleName(),
				clientId,
				clientSecret == null ? "none" : "?",
				accountTokenSupplier,
				accessTokenLifetimeMargin,
				callbackUri == null ? "auto-detect" : callbackUri);
	}

}
