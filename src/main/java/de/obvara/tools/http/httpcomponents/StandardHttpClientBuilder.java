package de.obvara.tools.http.httpcomponents;

import javax.net.ssl.SSLContext;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds an HTTP client with the usual settings: the JVM's proxy and TLS system properties,
 * connect and socket timeouts in milliseconds (0 waits forever, a negative value keeps the
 * default) and optionally an own SSL context.
 */
public class StandardHttpClientBuilder {

	private int connectTimeout = -1;

	private int socketTimeout = -1;

	private SSLContext sslContext;

	public CloseableHttpClient build() {
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
		RequestConfig.Builder config = RequestConfig.custom();
		if (connectTimeout >= 0) {
			config.setConnectTimeout(connectTimeout);
			config.setConnectionRequestTimeout(connectTimeout);
		}
		if (socketTimeout >= 0) {
			config.setSocketTimeout(socketTimeout);
		}
		builder.setDefaultRequestConfig(config.build());
		if (sslContext != null) {
			builder.setSSLContext(sslContext);
		}
		return builder.build();
	}

	public StandardHttpClientBuilder setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public StandardHttpClientBuilder setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	/**
	 * The SSL context for https connections; null uses the system default.
	 */
	public StandardHttpClientBuilder setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		return this;
	}
}
