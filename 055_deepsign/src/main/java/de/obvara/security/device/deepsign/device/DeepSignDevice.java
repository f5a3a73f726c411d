/*
 * Holds the connection settings and OAuth2 state for a DeepSign signing device. configure reads
 * and checks the required arguments, then builds a JAX-RS client that logs traffic and maps JSON
 * with Jackson. Other code reaches that client, the API base URI and the register endpoint through
 * getters. authorizeService returns an access token: it reuses the cached one while it is fresh,
 * or else requests a new one with the refresh token or with the service account's password.
 * configure must run first, since authorizeService and the getters read the fields it sets.
 */
package de.obvara.security.device.deepsign.device;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.ResourceOwnerPasswordCredentialsGrant;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.logging.LoggingFeature;

@FactoredBy(factory = DeepSignDeviceProvider.class)
public class DeepSignDevice extends CommonDevice<DeepSignDeviceProvider> {
	private final static String ARG_SERVICE_ACCOUNT_USERNAME = "serviceAccountUsername"; //$NON-NLS-1$
	private final static String ARG_SERVICE_ACCOUNT_PASSWORD = "serviceAccountPassword"; //$NON-NLS-1$
	private final static String ARG_CLIENT_ID = "clientId"; //$NON-NLS-1$
	private final static String ARG_CLIENT_SECRET = "clientSecret"; //$NON-NLS-1$
	private final static String ARG_TOKEN_ENDPOINT = "tokenEndpoint"; //$NON-NLS-1$
	private final static String ARG_REGISTER_ENDPOINT = "registerEndpoint"; //$NON-NLS-1$
	private final static String ARG_API_BASE_URI = "apiBaseUri"; //$NON-NLS-1$
	/**
	 * Assumed refresh token lifetime in seconds. The token response is not consulted for it, so
	 * this constant alone decides when the password grant replaces the refresh grant.
	 */
	private static final int REFRESH_TOKEN_LIFETIME = 36000;
	/**
	 * Seconds subtracted from each lifetime, so a token counts as expired a minute early and is
	 * not sent just as it lapses.
	 */
	private static final int TOKEN_EXPIRY_BUFFER = 60;
	private static final URI EMPTY_URI = URI.create("");

	private String serviceAccountUsername;
	private Secret serviceAccountPassword;
	private ClientID clientId;
	private Secret clientSecret;
	private URI tokenEndpoint;
	private URI registerEndpoint;
	private URI apiBaseUri;
	/**
	 * Token cache filled by authorizeService. Each token is reused only while now is before its
	 * matching expiry instant below.
	 */
	private AccessToken accessToken;
	private RefreshToken refreshToken;
	private Instant expiryTimeAccessToken;
	private Instant expiryTimeRefreshToken;
	private Client client;

	protected DeepSignDevice(DeepSignDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	public AccessToken authorizeService() throws DeepSignSignerException {
		// Fast path: a cached access token still inside its buffered lifetime is returned without
		// any network call.
		if (accessToken != null && Instant.now().isBefore(expiryTimeAccessToken)) {
			return accessToken;
		}
		ClientID clientID = new ClientID(clientId);
		ClientAuthentication clientAuthentication = new ClientSecretBasic(clientID, toNimbus(clientSecret));
		TokenRequest request = null;
		// A fresh refresh token is preferred. Once it has lapsed or was never issued, the password
		// grant logs in again with the service account credentials.
		if (refreshToken != null && Instant.now().isBefore(expiryTimeRefreshToken)) {
			request = new TokenRequest(tokenEndpoint, clientAuthentication, new RefreshTokenGrant(refreshToken));
		} else {
			request = new TokenRequest(tokenEndpoint, clientAuthentication,
					new ResourceOwnerPasswordCredentialsGrant(serviceAccountUsername, toNimbus(serviceAccountPassword)));
		}
		TokenResponse response = null;
		try {
			// Sends the request synchronously and wraps transport and parse failures, so callers
			// only handle DeepSignSignerException.
			response = TokenResponse.parse(request.toHTTPRequest().send());
		} catch (ParseException | IOException e) {
			throw new DeepSignSignerException(e);
		}

		if (response.indicatesSuccess()) {
			accessToken = response.toSuccessResponse().getTokens().getAccessToken();
			// The response may carry no refresh token. A null here makes the next renewal fall
			// back to the password grant, through the check above.
			refreshToken = response.toSuccessResponse().getTokens().getRefreshToken();
			// Example: a lifetime of 3600 seconds gives an expiry 3540 seconds from now. A
			// lifetime of 0 gives one 60 seconds in the past, so the next call requests a token
			// again.
			expiryTimeAccessToken = Instant.now().plusSeconds(accessToken.getLifetime() - TOKEN_EXPIRY_BUFFER);
			// The refresh expiry restarts from now on every success, so with 36000 it lands 35940
			// seconds ahead.
			expiryTimeRefreshToken = Instant.now()
					.plusSeconds(REFRESH_TOKEN_LIFETIME - TOKEN_EXPIRY_BUFFER);
			return accessToken;
		} else {
			// A non-success response raises an exception that carries only the OAuth2 error code.
			// The cached tokens are left as they were.
			throw new DeepSignSignerException(response.toErrorResponse().getErrorObject().getCode());
		}
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);

		this.serviceAccountUsername = ArgTools.getString(args, ARG_SERVICE_ACCOUNT_USERNAME, null);
		if (serviceAccountUsername == null || serviceAccountUsername.isEmpty()) {
			throw ExceptionTools.argumentRequired(ARG_SERVICE_ACCOUNT_USERNAME);
		}

        this.serviceAccountPassword = ArgTools.getSecretHide(args, ARG_SERVICE_ACCOUNT_PASSWORD, null);
        if (serviceAccountPassword.isEmpty()) {
        	throw ExceptionTools.argumentRequired(ARG_SERVICE_ACCOUNT_PASSWORD);
        }
        
        String clientIdString = ArgTools.getString(args, ARG_CLIENT_ID, null);
        if (clientIdString == null || clientIdString.isEmpty()) {
        	throw ExceptionTools.argumentRequired(ARG_CLIENT_ID);
        }
        clientId = new ClientID(clientIdString);

        this.clientSecret = ArgTools.getSecretHide(args, ARG_CLIENT_SECRET, null);
        if (clientSecret.isEmpty()) {
        	throw ExceptionTools.argumentRequired(ARG_CLIENT_SECRET);
        }

        // Each endpoint is read as a URI and again with getUrlStrict. Null or an empty URI counts
        // as missing through isUndefined.
        tokenEndpoint = ArgTools.getUriStrict(args, ARG_TOKEN_ENDPOINT, null);
        ArgTools.getUrlStrict(args, ARG_TOKEN_ENDPOINT, null);
        if (isUndefined(tokenEndpoint)) {
        	throw ExceptionTools.argumentRequired(ARG_TOKEN_ENDPOINT);
        }

        registerEndpoint = ArgTools.getUriStrict(args, ARG_REGISTER_ENDPOINT, null);
        ArgTools.getUrlStrict(args, ARG_REGISTER_ENDPOINT, null);
        if (isUndefined(registerEndpoint)) {
        	throw ExceptionTools.argumentRequired(ARG_REGISTER_ENDPOINT);
        }

        apiBaseUri = ArgTools.getUriStrict(args, ARG_API_BASE_URI, null);
        ArgTools.getUrlStrict(args, ARG_API_BASE_URI, null);
        if (isUndefined(apiBaseUri)) {
        	throw ExceptionTools.argumentRequired(ARG_API_BASE_URI);
        }

		// Request and response bodies are logged at FINE as text, up to 8192 bytes per entity.
		LoggingFeature logging = new LoggingFeature(Logger.getLogger(getClass().getName()),
				Level.FINE, LoggingFeature.Verbosity.PAYLOAD_TEXT, 8192);
		// The client is built on each configure call and handed out through getClient.
		// JacksonJsonProvider lets request and response bodies map to records such as
		// SignHashResponse.
		ClientBuilder clientBuilder = ClientBuilder.newBuilder()
				.withConfig(new ClientConfig()
						.register(logging)
						.register(JacksonJsonProvider.class));
		client = clientBuilder.build();
	}

	public URI getapiBaseUri() {
		return apiBaseUri;
	}

	public Client getClient() {
		return client;
	}

	public URI getRegisterEndpoint() {
		return registerEndpoint;
	}
	
	/**
	 * Treats both null and the empty URI, which URI.create accepts, as not configured.
	 */
	protected boolean isUndefined(URI uri) {
		return uri == null || uri.equals(EMPTY_URI);
	}
	
	@Override
	protected void logConfiguration() {
		super.logConfiguration();
		
		logger.info("  +-- serviceAccountUsername: {}", serviceAccountUsername); //$NON-NLS-1$
		// Neither secret is printed here; only a fixed placeholder word is logged for each.
		logger.info("  +-- serviceAccountPassword: confidential"); //$NON-NLS-1$
		logger.info("  +-- clientId: {}", clientId); //$NON-NLS-1$
		logger.info("  +-- clientSecret: confidential"); //$NON-NLS-1$
		logger.info("  +-- tokenEndpoint: {}", tokenEndpoint); //$NON-NLS-1$
		logger.info("  +-- apiBaseUri: {}", apiBaseUri); //$NON-NLS-1$
	}
	
	/**
	 * Copies the secret's text into the Nimbus secret type that ClientSecretBasic and the password
	 * grant require.
	 */
	private com.nimbusds.oauth2.sdk.auth.Secret toNimbus(Secret secret) throws DeepSignSignerException {
		return new com.nimbusds.oauth2.sdk.auth.Secret(secret.getString());
	}
}
