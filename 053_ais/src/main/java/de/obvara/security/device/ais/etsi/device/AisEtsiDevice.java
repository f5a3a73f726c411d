/*
 * Represents a remote signing service as a device. configure reads an HTTP configuration and a
 * required service URI from the arguments, and getServiceEndpoint hands out JAX-RS targets under
 * that URI. The Jersey client behind those targets is built from the stored HTTP configuration on
 * the first endpoint request and then reused, so configure must run before the first
 * getServiceEndpoint call.
 */
package de.obvara.security.device.ais.etsi.device;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.security.device.ais.util.HttpConfiguration;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.ext.ContextResolver;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.logging.LoggingFeature;

/**
 * The obvara Application Integration Service device representation.
 *
 */
public class AisEtsiDevice extends
                               CommonDevice<AisEtsiDeviceProvider> {

	public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration";
	public static final String ARG_SERVICE_URI = "serviceUri";

	private HttpConfiguration httpConfiguration;
	private String serviceUri;

	private Client client;

	protected AisEtsiDevice(AisEtsiDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		httpConfiguration = HttpConfiguration.from(args, ARG_HTTP_CONFIGURATION);
		serviceUri = ArgTools.getString(args, ARG_SERVICE_URI, null);
		// With a null default, an absent serviceUri argument fails configuration here instead of
		// failing later at the first request.
		if (serviceUri == null) {
			throw ExceptionTools.argumentRequired(ARG_SERVICE_URI);
		}
	}

	@Override
	protected void logConfiguration() {
		super.logConfiguration();
		logger.info("  +-- httpConfiguration: {}", httpConfiguration);
		logger.info("  +-- serviceUri: {}", serviceUri);
	}

	public WebTarget getServiceEndpoint(String path) {
		synchronized (lock) {
			if (client == null) {
				client = createClient(httpConfiguration);
			}
		}
		return client.target(serviceUri).path(path);
	}

	private Client createClient(HttpConfiguration configuration) {
		// Request and response bodies are logged as text at FINEST into the java.util.logging
		// logger named after this class, with at most 8192 bytes of each entity.
		LoggingFeature logging = new LoggingFeature(
				Logger.getLogger(this.getClass().getName()), // log into Java log
				Level.FINEST, // log level used for entities
				LoggingFeature.Verbosity.PAYLOAD_TEXT, // with body
				8192); // maximal entity size to log
		// A new mapper is built for each lookup, and every one of them leaves out fields whose
		// value is null when writing JSON.
		ContextResolver<ObjectMapper> objectMapperProvider = new ContextResolver<>() {
			@Override
			public ObjectMapper getContext(
					Class<?> type) {
				return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
			}
		};
		// Both timeouts come from the configuration and are read as milliseconds.
		ClientBuilder builder = //
				ClientBuilder.newBuilder().withConfig(new ClientConfig() //
						.register(logging) //
						.register(objectMapperProvider) //
						.register(JacksonJsonProvider.class)) //
						.connectTimeout(configuration.getConnectTimeout(), TimeUnit.MILLISECONDS) //
						.readTimeout(configuration.getReadTimeout(), TimeUnit.MILLISECONDS);
		if (configuration.isUseProxy()) {
			// proxy settings are taken from the standard system properties
			String proxyHost = System.getProperty("http.proxyHost");
			if (proxyHost == null) {
				logger.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy");
			} else {
				String proxyScheme = proxyHost.startsWith("http") ? "" : "http://";
				String proxyPort = System.getProperty("http.proxyPort");
				String proxyUri = proxyPort == null ? //
						proxyScheme + proxyHost : //
						proxyScheme + proxyHost + ":" + proxyPort;
				String proxyUser = System.getProperty("http.proxyUser");
				String proxyPassword = System.getProperty("http.proxyPassword");
				// The proxy user and password are null when those properties are unset. Request
				// entities are buffered only when the proxy is in use.
				builder = builder.property(ClientProperties.PROXY_URI, proxyUri) //
						.property(ClientProperties.PROXY_USERNAME, proxyUser) //
						.property(ClientProperties.PROXY_PASSWORD, proxyPassword) //
						.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
			}
		}
		// When the configuration supplies no verifier or SSL context, the client keeps the
		// builder's defaults.
		HostnameVerifier hostnameVerifier = configuration.getHostnameVerifier();
		if (hostnameVerifier != null) {
			builder.hostnameVerifier(hostnameVerifier);
		}
		SSLContext sslContext = configuration.getSslContext();
		if (sslContext != null) {
			builder.sslContext(sslContext);
		}
		return builder.build();
	}

}
