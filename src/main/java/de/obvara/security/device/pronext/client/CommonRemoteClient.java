package de.obvara.security.device.pronext.client;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Base of the REST clients of the ProNEXT services: a JAX-RS client for one base URI, with an
 * optional TLS context (client certificate) and hostname verifier; JSON bodies go through
 * Jackson. The client is built on first
 * use and again after a setting changes.
 */
public abstract class CommonRemoteClient {

	private final String baseUri;

	private Client client;

	private HostnameVerifier hostnameVerifier;

	private SSLContext sslContext;

	protected CommonRemoteClient(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * The target of the base URI.
	 */
	protected synchronized WebTarget baseTarget() {
		if (client == null) {
			ClientBuilder builder = ClientBuilder.newBuilder()
					.register(JacksonJsonProvider.class);
			if (sslContext != null) {
				builder.sslContext(sslContext);
			}
			if (hostnameVerifier != null) {
				builder.hostnameVerifier(hostnameVerifier);
			}
			client = builder.build();
		}
		return client.target(baseUri);
	}

	public String getBaseUri() {
		return baseUri;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	private void resetClient() {
		if (client != null) {
			client.close();
		}
		client = null;
	}

	public synchronized void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
		resetClient();
	}

	public synchronized void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		resetClient();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + baseUri;
	}
}
