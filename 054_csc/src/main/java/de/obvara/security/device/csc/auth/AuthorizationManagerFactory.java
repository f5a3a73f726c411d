package de.obvara.security.device.csc.auth;

import de.obvara.security.device.csc.util.MoreArgTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.net.URI;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instantiating factory for {@link AuthorizationManager} instances.
 * 
 * @see OAuth2AuthorizationManager
 */
public class AuthorizationManagerFactory extends CommonInstantiatingFactory<AuthorizationManager> {

	/**
	 * ID used for identifying this server instance at the CSC OAuth2 token
	 * endpoint.
	 */
	public static final String ARG_CLIENT_ID = "clientId";

	/**
	 * Client secret used for identifying this server instance at the CSC OAuth2
	 * token endpoint.
	 */
	public static final String ARG_CLIENT_SECRET = "clientSecret";

	/**
	 * Custom OAuth2 parameters that shall be sent with the service
	 * authentication request. Will override any conflicting parameter values
	 * provided by the {@link AuthorizationManager} itself or its associated
	 * {@link AccountTokenSupplier}.
	 */
	public static final String ARG_CUSTOM_SERVICE_PARAMETERS = "customServiceParameters";

	/**
	 * Custom OAuth2 parameters that shall be sent with the credential
	 * authentication request. Will override conflicting parameter values
	 * provided by the {@link AuthorizationManager} itself (except for the hash
	 * algorithm OID) or its associated {@link AccountTokenSupplier}.
	 */
	public static final String ARG_CUSTOM_CREDENTIAL_PARAMETERS = "customCredentialParameters";

	/**
	 * The configuration key for specifying an {@link AccountTokenSupplier}.
	 */
	public static final String ARG_ACCOUNT_TOKEN_SUPPLIER = "accountTokenSupplier";

	/**
	 * Duration subtracted/added to the currently remaining access token
	 * lifetime for early/late expiration.
	 */
	public static final String ARG_ACCESS_TOKEN_LIFETIME_MARGIN = "accessTokenLifetimeMargin";

	/**
	 * URI where CSC authorization request results will be send to. If not
	 * specified, the active request context will be used.
	 */
	public static final String ARG_CALLBACK_URI = "callbackUri";

	public Class<? extends AuthorizationManager> getResultType() {
		return AuthorizationManager.class;
	}

	@Override
	protected AuthorizationManager basicCreateInstance(IArgs args) throws ObjectCreationException {
		String clientId = ArgTools.getString(args, ARG_CLIENT_ID, null);
		Secret clientSecret = ArgTools.getSecretHide(args, ARG_CLIENT_SECRET, null);
		String callbackUri = ArgTools.getString(args, ARG_CALLBACK_URI, null);
		AccountTokenSupplier accountTokenSupplier = MoreArgTools.createInstance(args, ARG_ACCOUNT_TOKEN_SUPPLIER,
				AccountTokenSupplier.class);

		Map<String, List<String>> customServiceParameters = getCustomParameters(args, ARG_CUSTOM_SERVICE_PARAMETERS);
		Map<String, List<String>> customCredentialParameters = getCustomParameters(args,
				ARG_CUSTOM_CREDENTIAL_PARAMETERS);

		// Falls back to a one-minute margin when the argument is absent.
		Duration lifetimeMargin = (Duration) ArgTools.getValue(args, ARG_ACCESS_TOKEN_LIFETIME_MARGIN, Duration.class,
				OAuth2AuthorizationManager.DEFAULT_ACCESS_TOKEN_LIFETIME_MARGIN);

		// Always builds an OAuth2AuthorizationManager; no argument selects a different
		// implementation.
		OAuth2AuthorizationManager manager = new OAuth2AuthorizationManager();
		manager.setClientId(clientId);
		manager.setClientSecret(clientSecret);
		manager.setAccountTokenSupplier(accountTokenSupplier);
		manager.setCustomServiceParameters(customServiceParameters);
		manager.setCustomCredentialParameters(customCredentialParameters);
		manager.setAccessTokenLifetimeMargin(lifetimeMargin);
		// An empty callback URI counts as unset, so the manager derives the URI from the active
		// request context.
		if (callbackUri != null && !callbackUri.isEmpty()) {
			manager.setCallbackUri(URI.create(callbackUri));
		}
		return manager;
	}

	/**
	 * Returns an immutable empty map when the key is absent. Entries whose value reduces to no
	 * strings are dropped, so a null or empty-string value sends no parameter at all.
	 */
	private Map<String, List<String>> getCustomParameters(IArgs args, String key) {
		Map<String, Object> map = ArgTools.getMap(args, key, null);
		if (map == null) {
			return Map.of();
		}
		Map<String, List<String>> parameters = new HashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			List<String> value = toStringList(entry.getValue());
			if (!value.isEmpty()) {
				parameters.put(entry.getKey(), value);
			}
		}
		return parameters;
	}

	/**
	 * Turns a configured value into parameter values. A collection yields one string per element
	 * via String.valueOf, so ["a", 1] becomes ["a", "1"] and a null element becomes "null". Empty
	 * elements of a collection are kept. A scalar yields a one-element list, and null or "" yields
	 * an empty list.
	 */
	private List<String> toStringList(Object value) {
		if (value == null) {
			return List.of();
		}
		if (value instanceof Collection<?> collection) {
			return collection.stream().map(String::valueOf).toList();
		}
		String stringValue = String.valueOf(value);
		return stringValue.isEmpty() ? List.of() : List.of(stringValue);
	}

}
