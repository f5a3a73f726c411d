/*
 * Holds the settings for one CSC service endpoint and builds the HTTP and CSC clients used to
 * reach it. configure reads the HTTP settings, a required API base URI, the optional OAuth2 base
 * URI and issuer, and an authorization manager. configure must run before getCscClient, because
 * getCscClient builds its clients from those values. On first use, getCscClient builds a Jersey
 * client once, points it at the API base URI and asks the factory for a CscClient, which it caches
 * under the inherited lock. renew drops only the cached CscClient, so the next call builds a new
 * one on the same HTTP client. The health monitor made here checks the device through
 * getCscClient.
 */
package de.obvara.security.device.csc.device;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscClientFactory;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.HttpConfiguration;
import de.obvara.security.device.csc.util.MoreArgTools;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.ext.ContextResolver;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.logging.LoggingFeature;

/**
 * The provider's basicCreateInstance is what calls the protected constructor, so devices are only
 * made through CscDeviceProvider.
 */
@FactoredBy(factory = CscDeviceProvider.class)
public class CscDevice extends CommonDevice<CscDeviceProvider> {

	/**
	 * CscDeviceProvider.declareLicenseProduct uses this value as the license product id.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.csc";

	/**
	 * The ARG_ constants are the argument keys that configure reads.
	 */
	public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration";

	public static final String ARG_API_BASE_URI = "apiBaseUri";

	public static final String ARG_OAUTH2_BASE_URI = "oauth2BaseUri";

	public static final String ARG_OAUTH2_ISSUER = "oauth2Issuer";

	public static final String ARG_AUTHORIZATION_MANAGER = "authorizationManager";

	/**
	 * Supplied by the provider at construction, and used again each time getCscClient has to
	 * rebuild the cached client.
	 */
	private final CscClientFactory cscClientFactory;

	/**
	 * Guarded by lock: it is null until the first getCscClient call and again after renew.
	 */
	private CscClient cscClient;

	private AuthorizationManager authorizationManager;

	private HttpConfiguration httpConfiguration;

	/**
	 * Built once by getCscClient and kept through renew, so its proxy, TLS and timeout settings
	 * are fixed after first use.
	 */
	private Client httpClient;

	private String apiBaseUri;

	/**
	 * Both this field and oauth2Issuer may be null; they are passed to the client factory
	 * unchanged.
	 */
	private String oauth2BaseUri;

	private String oauth2Issuer;

	protected CscDevice(CscDeviceProvider deviceProvider, String name, CscClientFactory cscClientFactory) {
		super(deviceProvider, name);
		this.cscClientFactory = cscClientFactory;
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		this.httpConfiguration = HttpConfiguration.from(args, ARG_HTTP_CONFIGURATION);
		this.apiBaseUri = ArgTools.getString(args, ARG_API_BASE_URI, null);
		// An empty string counts as missing; the throw stops configure before the OAuth2 fields
		// and the authorization manager are read.
		if (apiBaseUri == null || apiBaseUri.isEmpty()) {
			throw ExceptionTools.argumentRequired(ARG_API_BASE_URI);
		}
		this.oauth2BaseUri = ArgTools.getString(args, ARG_OAUTH2_BASE_URI, null);
		this.oauth2Issuer = ArgTools.getString(args, ARG_OAUTH2_ISSUER, null);
		this.authorizationManager = MoreArgTools.createInstance(args, ARG_AUTHORIZATION_MANAGER,
				AuthorizationManager.class);
	}

	@Override
	protected IHealthMonitor<?> createHealthMonitor(IArgs args) {
		// With no arguments the parent's default monitor is used; otherwise a CscHealthMonitor
		// receives the arguments.
		if (args == null) {
			return super.createHealthMonitor(null);
		}
		CscHealthMonitor result = new CscHealthMonitor();
		result.setArgs(args);
		return result;
	}

	private Client createHttpClient(HttpConfiguration httpConfiguration) {
		// Request and response bodies are logged at FINE as text, each entity cut off after 8192
		// bytes.
		LoggingFeature loggingFeature = new LoggingFeature(Logger.getLogger(getClass().getName()), Level.FINE,
				LoggingFeature.Verbosity.PAYLOAD_TEXT, 8192);
		// Each getContext call returns a new mapper that accepts a single value where a JSON array
		// is expected, ignores unknown properties and leaves out null fields when writing.
		ContextResolver<ObjectMapper> objectMapperProvider = new ContextResolver<ObjectMapper>() {
			@Override
			public ObjectMapper getContext(Class<?> type) {
				return new ObjectMapper() //
						.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true) //
						.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) //
						.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
			}
		};
		// Both timeouts are read from the configuration as milliseconds.
		ClientBuilder builder = ClientBuilder.newBuilder() //
				.withConfig(new ClientConfig() //
						.register(loggingFeature) //
						.register(objectMapperProvider) //
						.register(JacksonJsonProvider.class)) //
				.connectTimeout(httpConfiguration.getConnectTimeout(), TimeUnit.MILLISECONDS) //
				.readTimeout(httpConfiguration.getReadTimeout(), TimeUnit.MILLISECONDS);
		//
		// Configure outgoing http proxy
		//
		if (httpConfiguration.isUseProxy()) {
			// Proxy details come from JVM system properties; HttpConfiguration only decides
			// whether a proxy is used.
			var proxyHost = System.getProperty("http.proxyHost");
			if (proxyHost == null) {
				logger.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy");
			} else {
				//
				// Add a scheme if not already present
				//
				var proxyScheme = proxyHost.startsWith("http") ? "" : "http://";
				var proxyPort = System.getProperty("http.proxyPort");
				var proxyUri = proxyPort == null ? proxyScheme + proxyHost : proxyScheme + proxyHost + ":" + proxyPort;
				var proxyUser = System.getProperty("http.proxyUser");
				var proxyPassword = System.getProperty("http.proxyPassword");
				builder.property(ClientProperties.PROXY_URI, proxyUri) //
						.property(ClientProperties.PROXY_USERNAME, proxyUser) //
						.property(ClientProperties.PROXY_PASSWORD, proxyPassword) //
						.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
			}
		}
		//
		// Apply a custom hostname verifier
		//
		var hostnameVerifier = httpConfiguration.getHostnameVerifier();
		// The builder's default verifier and SSL context are replaced only when the configuration
		// supplies one.
		if (hostnameVerifier != null) {
			builder.hostnameVerifier(hostnameVerifier);
		}
		//
		// Apply a custom SSL context
		//
		var sslContext = httpConfiguration.getSslContext();
		if (sslContext != null) {
			builder.sslContext(sslContext);
		}
		return builder.build();
	}

	/**
	 * @return the configured {@link AuthorizationManager} or <code>null</code> if no
	 *         such manager is configured
	 */
	public AuthorizationManager getAuthorizationManager() {
		return authorizationManager;
	}

	/**
	 * @return The CSC client to communicate with CSC credential managers.
	 * @throws CscException if creating the client has failed
	 */
	public CscClient getCscClient() throws CscException {
		// Holding the lock means concurrent callers share one HTTP client and one CscClient, and a
		// renew cannot run while they are being created.
		synchronized (lock) {
			if (cscClient == null) {
				// After renew the HTTP client still exists, so only the CscClient is rebuilt.
				if (httpClient == null) {
					httpClient = createHttpClient(httpConfiguration);
				}
				WebTarget apiBase = httpClient.target(apiBaseUri);
				cscClient = cscClientFactory.createCscClient(apiBase, oauth2BaseUri, oauth2Issuer);
			}
			return cscClient;
		}
	}

	@Override
	protected void logConfiguration() {
		super.logConfiguration();
		// These lines add the CSC settings after the parent's configuration output.
		logger.info("  +-- httpConfiguration: {}", httpConfiguration);
		logger.info("  +-- apiBaseUri: {}", apiBaseUri);
		logger.info("  +-- oauth2BaseUri: {}", oauth2BaseUri);
		logger.info("  +-- oauth2Issuer: {}", oauth2Issuer);
		logger.info("  +-- authorizationManager: {}", authorizationManager);
	}

	/**
	 * Release internal cached state.
	 * <p>
	 * A new CSC client is created on the next call to {@link #getCscClient()}
	 * after the cached state has been released.
	 */
	@Override
	public void renew() {
		super.renew();
		// Uses the same lock as getCscClient, so a concurrent caller either gets the old client or
		// builds a new one after the reset.
		synchronized (lock) {
			if (cscClient != null) {
				// The client is dropped without being closed.
				cscClient = null;
			}
		}
	}

}
