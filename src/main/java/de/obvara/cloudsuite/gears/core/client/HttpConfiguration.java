package de.obvara.cloudsuite.gears.core.client;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * The HTTP settings of a {@link Protocol}: timeouts (milliseconds), whether the proxy of the
 * "http.proxy*" system properties is used, the host name verifier and the SSL context (null:
 * the defaults).
 */
public class HttpConfiguration {

	/**
	 * Builds a configuration, starting from the defaults.
	 */
	public static class Builder {

		private final HttpConfiguration configuration = new HttpConfiguration();

		public HttpConfiguration build() {
			return configuration;
		}

		public Builder connectTimeout(int connectTimeout) {
			configuration.connectTimeout = connectTimeout;
			return this;
		}

		public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
			configuration.hostnameVerifier = hostnameVerifier;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			configuration.readTimeout = readTimeout;
			return this;
		}

		public Builder sslContext(SSLContext sslContext) {
			configuration.sslContext = sslContext;
			return this;
		}

		public Builder useProxy(boolean useProxy) {
			configuration.useProxy = useProxy;
			return this;
		}
	}

	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

	public static final int DEFAULT_READ_TIMEOUT = 300000;

	public static Builder builder() {
		return new Builder();
	}

	public static HttpConfiguration createDefault() {
		return new HttpConfiguration();
	}

	/**
	 * The configuration in argument <code>name</code>: a configuration as it is, or its settings
	 * ("connectTimeout", "readTimeout", "useProxy") as args or map; null if absent.
	 */
	public static HttpConfiguration get(IArgs args, String name) {
		Object value = ArgTools.getObject(args, name, null);
		if (value == null || value instanceof HttpConfiguration) {
			return (HttpConfiguration) value;
		}
		IArgs settings = ArgTools.toArgs(value);
		return builder().connectTimeout(ArgTools.getInt(settings, "connectTimeout", DEFAULT_CONNECT_TIMEOUT))
				.readTimeout(ArgTools.getInt(settings, "readTimeout", DEFAULT_READ_TIMEOUT))
				.useProxy(ArgTools.getBool(settings, "useProxy", false)).build();
	}

	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	private int readTimeout = DEFAULT_READ_TIMEOUT;

	private boolean useProxy;

	private HostnameVerifier hostnameVerifier;

	private SSLContext sslContext;

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	@Override
	public String toString() {
		return "connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout + ", useProxy=" + useProxy
				+ ", sslContext=" + (sslContext == null ? "default" : sslContext.getProtocol());
	}

}
