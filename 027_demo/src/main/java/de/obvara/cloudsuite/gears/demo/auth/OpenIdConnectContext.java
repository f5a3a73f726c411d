/*
 * Runs the OpenID Connect authorization code flow for one user. basicAuthenticate creates a fresh
 * random state and HTTP client, records the callback URI as redirect_uri, and redirects the
 * browser to the authorization URI built by authRequestCode. authCallback then checks the returned
 * state against the stored one and turns provider errors into exceptions. It exchanges the code at
 * the token endpoint, checks the ID token's issuer, and adds an OpenIdConnectPrincipal to the
 * subject. State, client, tokens and redirect URI live in fields, so authCallback must follow
 * basicAuthenticate on the same instance.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.string.StringTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Form;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;

import org.apache.cxf.rs.security.jose.jws.JwsJwtCompactConsumer;
import org.apache.cxf.rs.security.jose.jwt.JwtToken;

public class OpenIdConnectContext extends CommonAuthContext {

	/**
	 * Number of random bytes behind state and nonce; Base64 of 32 bytes gives a 44-character
	 * string ending in one '='.
	 */
	private static final int RANDOM_LENGTH = 32;

	/**
	 * Appended to the request's context URI to form redirect_uri, which the authorization request
	 * and the token request both send.
	 */
	private static final String URI_AUTH_CALLBACK = "/api/v1/authentication/callback";

	private static final String SOCKET_TLS = "TLS";

	private static final String CLAIM_ISS = "iss";

	private static final int HTTP_OK = 200;

	private static final String PARAM_ID_TOKEN = "id_token";

	private static final String PARAM_ACCESS_TOKEN = "access_token";

	private static final String TOKEN_TYPE_BEARER = "Bearer";

	private static final String PARAM_TOKEN_TYPE = "token_type";

	private static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

	private static final String PARAM_GRANT_TYPE = "grant_type";

	private static final String PARAM_SCOPE = "scope";

	private static final String PARAM_RESPONSE_TYPE = "response_type";

	private static final String PARAM_RESPONSE_MODE = "response_mode";

	private static final String PARAM_DISPLAY = "display";

	private static final String PARAM_NONCE = "nonce";

	private static final String PARAM_REDIRECT_URI = "redirect_uri";

	private static final String PARAM_CLIENT_ID = "client_id";

	private static final String PARAM_CODE = "code";

	private static final String PARAM_STATE = "state";

	private static final String PARAM_ERROR = "error";

	private static final String PARAM_ERROR_DESCRIPTION = "error_description";

	private static final String PARAM_PROMPT = "prompt";

	private static final String ERROR_ACCESS_DENIED = "access_denied";

	/**
	 * Random value sent with the authorization request and compared with the callback's state
	 * parameter; replaced on every basicAuthenticate.
	 */
	private String state;

	/**
	 * Null until basicAuthenticate, which closes any previous client and builds a new one.
	 */
	private Client client;

	private String accessToken;

	private String idToken;

	/**
	 * Set in basicAuthenticate and reused by authRequestToken, so both requests carry the same
	 * redirect_uri value.
	 */
	private String redirectUri;

	public OpenIdConnectContext(CommonAuthModule authModule, Subject subject, IArgs args) {
		super(authModule, subject, args);
	}

	@Override
	public String authCallback(HttpServletRequest servletRequest) throws AuthenticationException {
		// State is checked before the error parameters, so a callback with a wrong state fails
		// with the generic message even if it carries a provider error.
		String tmpState = servletRequest.getParameter(PARAM_STATE);

		//
		// the state parameter is mandatory for CSRF protection
		//
		if (StringTools.isEmpty(tmpState)) {
			throw new AuthenticationFailed("authentication failed");
		}

		//
		// the state parameter value must match the sent parameter value
		//
		if (!tmpState.equals(getState())) {
			throw new AuthenticationFailed("authentication failed");
		}

		// Reached only with a matching state; a provider error ends the flow here, before any code
		// is looked for.
		authCheckError(servletRequest);

		String tmpCode = servletRequest.getParameter(PARAM_CODE);
		if (StringTools.isEmpty(tmpCode)) {
			throw new AuthenticationFailed("authentication failed");
		}

		// Stores the access and ID tokens in fields, and authValidateToken then reads the ID token
		// from there, so these two calls must stay in this order.
		authRequestToken(tmpCode);
		JwtToken jwtToken = authValidateToken();

		OpenIdConnectPrincipal principal = new OpenIdConnectPrincipal(jwtToken, getIdToken());
		getSubject().getPrincipals().add(principal);
		return principal.getToken();

	}

	/**
	 * Maps the provider's error parameter to an exception. access_denied becomes
	 * AuthenticationCanceled with the description, and any other code becomes AuthenticationFailed
	 * as code-description; e.g. error=invalid_scope with no description gives
	 * "invalid_scope-authentication failed".
	 */
	protected void authCheckError(HttpServletRequest servletRequest)
			throws AuthenticationException {
		String tmpError = servletRequest.getParameter(PARAM_ERROR);
		if (StringTools.isEmpty(tmpError)) {
			// no error - return
			return;
		}
		String tmpErrorDescription = servletRequest.getParameter(PARAM_ERROR_DESCRIPTION);
		tmpErrorDescription = (tmpErrorDescription == null) ? "authentication failed"
				: tmpErrorDescription;

		if (ERROR_ACCESS_DENIED.equals(tmpError)) {
			throw new AuthenticationCanceled(tmpErrorDescription);
		} else {
			throw new AuthenticationFailed(tmpError + "-" + tmpErrorDescription);
		}
	}

	//
	// Builds the authorization request URI. The authorization server sends the
	// user back to the redirect URI (the callback URI) with the result
	// parameters.
	//
	protected String authRequestCode() throws AuthenticationException {
		// Each queryParam returns a new WebTarget, so the result is reassigned; response_mode,
		// display and prompt are added only when configured.
		WebTarget targetMethod = client.target(getAuthModule().getEndpointAuthorization());
		targetMethod = targetMethod.queryParam(PARAM_CLIENT_ID, getAuthModule().getClientId());
		targetMethod = targetMethod.queryParam(PARAM_REDIRECT_URI, getRedirectUri());
		targetMethod = targetMethod.queryParam(PARAM_STATE, getState());
		targetMethod = targetMethod.queryParam(PARAM_NONCE, createRandomString());
		targetMethod = targetMethod.queryParam(PARAM_SCOPE, getAuthModule().getScope());
		targetMethod = targetMethod.queryParam(PARAM_RESPONSE_TYPE,
				getAuthModule().getResponseType());
		if (!StringTools.isEmpty(getAuthModule().getResponseMode())) {
			targetMethod = targetMethod.queryParam(PARAM_RESPONSE_MODE,
					getAuthModule().getResponseMode());
		}
		if (!StringTools.isEmpty(getAuthModule().getDisplay())) {
			targetMethod = targetMethod.queryParam(PARAM_DISPLAY, getAuthModule().getDisplay());
		}
		if (!StringTools.isEmpty(getAuthModule().getPrompt())) {
			targetMethod = targetMethod.queryParam(PARAM_PROMPT, getAuthModule().getPrompt());
		}
		// Only the URI is built; no request is sent here.
		return targetMethod.getUri().toString();
	}

	/**
	 * Exchanges the authorization code at the token endpoint, sending an HTTP Basic client header
	 * and a form body. A non-2xx status, or a token_type other than Bearer (compared
	 * case-insensitively), fails the authentication.
	 */
	protected void authRequestToken(String code) throws AuthenticationException {
		WebTarget targetMethod = client.target(getAuthModule().getEndpointToken());
		Form form = new Form();
		form.param(PARAM_CODE, code);
		form.param(PARAM_REDIRECT_URI, getRedirectUri());
		form.param(PARAM_GRANT_TYPE, GRANT_TYPE_AUTHORIZATION_CODE);
		String authHeader = createAuthHeader(getAuthModule().getClientId(),
				getAuthModule().getClientSecret());
		Invocation.Builder builder = targetMethod.request();
		builder.header(HttpHeaders.AUTHORIZATION, authHeader);
		// The entity type makes JAX-RS encode the Form as application/x-www-form-urlencoded.
		Response response = builder.post(Entity.entity(form,
				MediaType.APPLICATION_FORM_URLENCODED_TYPE));
		if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
			@SuppressWarnings("unchecked")
			Map<String, String> result = response.readEntity(Map.class);
			String tokenType = result.get(PARAM_TOKEN_TYPE);
			if (!TOKEN_TYPE_BEARER.equalsIgnoreCase(tokenType)) {
				throw new AuthenticationFailed("authentication failed");
			}
			setAccessToken(result.get(PARAM_ACCESS_TOKEN));
			setIdToken(result.get(PARAM_ID_TOKEN));
		} else {
			// Closed explicitly because the body is not read on this path.
			response.close();
			throw new AuthenticationFailed("authentication failed");
		}
	}

	/**
	 * If a tokeninfo endpoint is configured, any status other than 200 fails. The ID token is then
	 * parsed, and when an issuer is configured the iss claim must equal it exactly; with no issuer
	 * configured, any iss passes.
	 */
	protected JwtToken authValidateToken() throws AuthenticationException {
		//
		// if a tokeninfo endpoint is configured, let it validate the token
		//
		if (!StringTools.isEmpty(getAuthModule().getEndpointTokeninfo())) {
			WebTarget targetMethod = client.target(getAuthModule().getEndpointTokeninfo());
			targetMethod = targetMethod.queryParam(PARAM_ID_TOKEN, getIdToken());
			Invocation.Builder builder = targetMethod.request();
			Response response = builder.get();
			int status = response.getStatus();

			if (status != HTTP_OK) {
				response.close();
				throw new AuthenticationFailed("authentication failed");
			}

			response.readEntity(String.class);
		}

		//
		// parse the token and check the issuer; the signature is not verified
		//

		JwsJwtCompactConsumer jwtConsumer = new JwsJwtCompactConsumer(getIdToken());
		JwtToken jwtToken = jwtConsumer.getJwtToken();

		// A missing iss claim gives null, which fails the check whenever an issuer is configured.
		String claimIss = (String) jwtToken.getClaim(CLAIM_ISS);
		if ((getAuthModule().getIssuer() != null)
				&& !getAuthModule().getIssuer().equals(claimIss)) {
			throw new AuthenticationFailed("authentication failed");
		}

		return jwtToken;
	}

	@Override
	protected Response basicAuthenticate(HttpServletRequest servletRequest) throws AuthenticationException {
		// A new state for each attempt, so a callback that carries the state of an earlier attempt
		// is rejected.
		state = createRandomString();

		SSLContext sslContext;
		try {
			// Null key managers, trust managers and random select the platform defaults.
			sslContext = SSLContext.getInstance(SOCKET_TLS);
			sslContext.init(null, null, null);
		} catch (GeneralSecurityException e) {
			throw new AuthenticationFailed(e.getMessage(), e);
		}

		// Closing the previous client releases it when the same context authenticates again.
		if (client != null) {
			client.close();
		}
		client = ClientBuilder.newBuilder().sslContext(sslContext)
				.build()
				.register(JacksonJsonProvider.class);

		// Tokens from an earlier attempt are cleared so they do not outlive a new flow.
		setAccessToken(null);
		setIdToken(null);
		String tempUri = JaxrsTools.getUriBuilderContext(servletRequest)
				.path(URI_AUTH_CALLBACK).toString();
		setRedirectUri(tempUri);

		// Must run after the client, state and redirect URI are set, because authRequestCode reads
		// all three.
		String authRequestUri = authRequestCode();

		// A 307 redirect sends the browser to the provider.
		return Response.temporaryRedirect(URI.create(authRequestUri)).build();
	}

	@Override
	protected void basicDeauthenticate() {
		// Removes only OpenIdConnectPrincipal instances and leaves other principal types in the
		// subject.
		getSubject().getPrincipals().removeIf(principal -> principal instanceof OpenIdConnectPrincipal);
	}

	/**
	 * Joins client id and secret with a colon and encodes the UTF-8 bytes as Base64, e.g. id "a"
	 * and secret "b" give "Basic YTpi".
	 */
	protected String createAuthHeader(String clientId, String clientSecret) {
		String token = clientId + ":" + clientSecret;
		return "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Base64 text of RANDOM_LENGTH bytes from ByteArrayTools, used for state and nonce.
	 */
	protected String createRandomString() {
		return Base64.getEncoder().encodeToString(ByteArrayTools.createRandomBytes(RANDOM_LENGTH));
	}

	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public OpenIdConnectModule getAuthModule() {
		// The constructor takes any CommonAuthModule, so this cast throws ClassCastException
		// unless the context was created with an OpenIdConnectModule.
		return (OpenIdConnectModule) super.getAuthModule();
	}

	public String getIdToken() {
		return idToken;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	protected String getState() {
		return state;
	}

	protected X509TrustManager getTrustManagerTrustAll() {
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Do nothing - allow any certificate
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Do nothing - allow any certificate
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
	}

	protected void setAccessToken(String oAuth2Token) {
		this.accessToken = oAuth2Token;
	}

	protected void setIdToken(String oAuth2IdToken) {
		this.idToken = oAuth2IdToken;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
}
