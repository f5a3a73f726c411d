package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.as.AuthorizationServerEndpointMetadata;
import com.nimbusds.oauth2.sdk.as.AuthorizationServerMetadata;
import com.nimbusds.oauth2.sdk.id.Issuer;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.SslTools;

import java.io.IOException;
import java.net.URI;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * A factory to create instances of {@link Authorizer}.
 * <p>
 * Authorization server endpoints may be given as arguments; missing endpoints
 * are resolved from the metadata of the authorization server given by {@link #ARG_ISSUER}.
 */
public class AuthorizerFactory extends CommonInstantiatingFactory<Authorizer> {
	/**
	 * Required; there is no default SSL context.
	 */
	private static final String ARG_SSL_CONTEXT = "sslContext";

	// URI to be called after sign-in and authorization
	private static final String ARG_CALLBACK_URI = "callbackUri";
	private static final String ARG_CLIENT_ID = "clientId";
	private static final String ARG_CLIENT_SECRET = "clientSecret";
	// the scope to be requested from the authorization servers
	private static final String ARG_SCOPE = "scope";

	/**
	 * Used to query for authorization server metadata containing endpoints.
	 * The issuer must provide a resolvable {@code .well-known} endpoint.
	 * Endpoints specified by explicit arguments (see below)
	 * take precedence.
	 */
	private static final String ARG_ISSUER = "issuer";

	// used to redirect the user agent to authenticate with the authorization server
	private static final String ARG_AUTHORIZATION_ENDPOINT = "authorizationEndpoint";

	// used to redeem the user's code for an access token
	private static final String ARG_TOKEN_ENDPOINT = "tokenEndpoint";

	// used to push the authorization request parameters
	private static final String ARG_PUSHED_AUTHORIZATION_REQUEST_ENDPOINT = "pushedAuthorizationRequestEndpoint";

	// requests the use of a particular authentication method
	private static final String ARG_IDENT_METHOD = "identMethod";

	// provides a hint for the identity to authenticate with,
	// optionally prefixed by a namespace (MSISDN by default)
	private static final String ARG_LOGIN_HINT = "loginHint";

	private static final String DEFAULT_SCOPE = "sign";

	private static final String MSISDN_NAMESPACE = "msisdn";
	/**
	 * Example: "123" and "+123" match, while "12" and "12a" do not.
	 */
	private static final Pattern MSISDN_PATTERN = Pattern.compile("\\+?\\d{3,}");

	@Override
	public Class<Authorizer> getResultType() {
		return Authorizer.class;
	}

	@Override
	protected Authorizer basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Required arguments are checked before any endpoint resolution, so a missing one fails
		// without a metadata query.
		SSLContext sslContext = SslTools.getSslContext(args, ARG_SSL_CONTEXT);
		if (sslContext == null) {
			throw new ObjectCreationException(String.format("Missing argument `%s`", ARG_SSL_CONTEXT));
		}

		String clientId = ArgTools.getString(args, ARG_CLIENT_ID, "");
		if (clientId.isEmpty()) {
			throw new ObjectCreationException(String.format("Missing argument `%s`", ARG_CLIENT_ID));
		}

		Secret clientSecret = ArgTools.getSecretHide(args, ARG_CLIENT_SECRET, Secret.EMPTY);
		if (clientSecret.isEmpty()) {
			throw new ObjectCreationException(String.format("Missing argument `%s`", ARG_CLIENT_SECRET));
		}

		String callback = ArgTools.getString(args, ARG_CALLBACK_URI, "");

		String scope = ArgTools.getString(args, ARG_SCOPE, DEFAULT_SCOPE);

		// resolve endpoints
		EndpointResolver endpointResolver = new EndpointResolver(args);
		URI authorizationEndpoint = endpointResolver.resolve(ARG_AUTHORIZATION_ENDPOINT, "authorization_endpoint", AuthorizationServerEndpointMetadata::getAuthorizationEndpointURI);
		URI tokenEndpoint = endpointResolver.resolve(ARG_TOKEN_ENDPOINT, "token_endpoint", AuthorizationServerEndpointMetadata::getTokenEndpointURI);

		IdentMethod identMethod = getIdentMethod(args);
		LoginHint loginHint = getLoginHint(args);
		if (identMethod != null && loginHint == null) {
			// the ident method is only sent with pushed authorization requests,
			// which are only used when a login hint is given
			throw new ObjectCreationException(String.format("Argument `%s` implies pushed authorization, but argument `%s` is missing", ARG_IDENT_METHOD, ARG_LOGIN_HINT));
		}

		// If there is a login hint, use pushed authorization requests
		// and add the login hint; otherwise, just let the user log in.
		RaxAuthorizer authorizer;
		// Without a login hint the pushed authorization endpoint is never resolved, so the
		// metadata need not list it.
		if (loginHint == null) {
			authorizer = new SimpleRaxAuthorizer();
		} else {
			authorizer = new PushingRaxAuthorizer();

			URI pushedAuthorizationRequestEndpoint = endpointResolver.resolve(ARG_PUSHED_AUTHORIZATION_REQUEST_ENDPOINT, "pushed_authorization_request_endpoint", AuthorizationServerEndpointMetadata::getPushedAuthorizationRequestEndpointURI);
			((PushingRaxAuthorizer) authorizer).setPushedAuthorizationRequestEndpoint(pushedAuthorizationRequestEndpoint);
			((PushingRaxAuthorizer) authorizer).setIdentMethod(identMethod);
			((PushingRaxAuthorizer) authorizer).setLoginHint(loginHint);
		}

		authorizer.setSslContext(sslContext);
		authorizer.setCallbackUri(URI.create(callback));
		authorizer.setClientId(clientId);
		authorizer.setClientSecret(clientSecret);
		authorizer.setScope(Scope.parse(scope));

		authorizer.setAuthorizationEndpoint(authorizationEndpoint);
		authorizer.setTokenEndpoint(tokenEndpoint);

		return authorizer;
	}

	/**
	 * An empty or absent argument yields null.
	 */
	private IdentMethod getIdentMethod(IArgs args) {
		// we currently only support the type parameter
		String type = ArgTools.getString(args, ARG_IDENT_METHOD, "");
		return type.isEmpty()
			? null
			: new IdentMethod(type);
	}

	/**
	 * Splits at the first colon only. Example: "123" and "msisdn:123" both give namespace msisdn
	 * with identifier "+123", while "other:abc" gives namespace "other" and an unchecked "abc".
	 * Bad MSISDNs throw IllegalArgumentException.
	 */
	private LoginHint getLoginHint(IArgs args) {
		String hint = ArgTools.getString(args, ARG_LOGIN_HINT, "");
		if (hint.isEmpty()) {
			return null;
		}

		String namespace = MSISDN_NAMESPACE;
		String identifier = hint;

		int index = hint.indexOf(':');
		if (index >= 0) {
			namespace = hint.substring(0, index);
			identifier = hint.substring(index + 1);
		}

		if (MSISDN_NAMESPACE.equals(namespace)) {
			if (!MSISDN_PATTERN.matcher(identifier).matches()) {
				throw new IllegalArgumentException("Invalid MSISDN login hint");
			}
			if (!identifier.startsWith("+")) {
				identifier = "+" + identifier;
			}
		}
		return new LoginHint(namespace, identifier);
	}

	/**
	 * The metadata is cached in this instance, so a single resolver serves one set of arguments.
	 */
	private static class EndpointResolver {
		private IArgs args;
		private AuthorizationServerMetadata authorizationServerMetadata;

		public EndpointResolver(IArgs args) {
			this.args = args;
		}

		public URI resolve(String argName, String paramName, Function<AuthorizationServerMetadata, URI> getter) throws ObjectCreationException {
			String stringValue = ArgTools.getString(args, argName, "");
			if (!stringValue.isEmpty()) {
				return URI.create(stringValue);
			}

			if (authorizationServerMetadata == null) {
				String issuer = ArgTools.getString(args, ARG_ISSUER, "");
				if (issuer.isEmpty()) {
					throw new ObjectCreationException(String.format(
						"Missing argument `%s`; provide argument `%s` to query authorization server metadata",
						argName, ARG_ISSUER));
				}
				try {
					// Network access happens only when some endpoint argument is missing.
					authorizationServerMetadata = OIDCProviderMetadata.resolve(new Issuer(issuer));
				} catch (GeneralException | IOException exception) {
					throw new ObjectCreationException(String.format("Failed to query authorization server metadata to resolve `%s`", paramName));
				}
			}

			URI uri = getter.apply(authorizationServerMetadata);
			if (uri == null) {
				throw new ObjectCreationException(String.format("Missing argument `%s` or parameter `%s` in authorization server metadata", argName, paramName));
			}
			return uri;
		}
	}
}
