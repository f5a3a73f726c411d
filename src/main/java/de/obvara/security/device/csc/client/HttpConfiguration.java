package de.obvara.security.device.csc.client;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.SslTools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * The HTTP client settings of a remote device, read from a nested args entry: connectTimeout and
 * readTimeout (ms, default 30000 and 60000), useProxy (use the http.proxy* system properties),
 * hostnameVerifier (a {@link HostnameVerifier}, default none) and sslContext (an SSLContext or a
 * provider of one, default none).
 */
public class HttpConfiguration {

	public static final String ARG_CONNECT_TIMEOUT = "connectTimeout";

	public static final String ARG_READ_TIMEOUT = "readTimeout";

	public static final String ARG_USE_PROXY = "useProxy";

	public static final String ARG_HOSTNAME_VERIFIER = "hostnameVerifier";

	public static final String ARG_SSL_CONTEXT = "sslContext";

	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

	public static final int DEFAULT_READ_TIMEOUT = 60000;

	/**
	 * The configuration held by <code>args</code> under <code>key</code>; defaults when it is
	 * missing.
	 */
	public static HttpConfiguration from(IArgs args, String key) {
		HttpConfiguration result = new HttpConfiguration();
		result.configure(args == null ? null : ArgTools.getArgs(args, key, null));
		return result;
	}

	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	private HostnameVerifier hostnameVerifier;

	private int readTimeout = DEFAULT_READ_TIMEOUT;

	private SSLContext sslContext;

	private boolean useProxy;

	/**
	 * Take the settings of <code>config</code>; keep the defaults when it is <code>null</code>.
	 */
	protected void configure(IArgs config) {
		if (config == null) {
			return;
		}
		connectTimeout = ArgTools.getInt(config, ARG_CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
		readTimeout = ArgTools.getInt(config, ARG_READ_TIMEOUT, DEFAULT_READ_TIMEOUT);
		useProxy = ArgTools.getBool(config, ARG_USE_PROXY, false);
		Object verifier = config.get(ARG_HOSTNAME_VERIFIER);
		if (verifier != null && !(verifier instanceof HostnameVerifier)) {
			throw new IllegalArgumentException("'" + ARG_HOSTNAME_VERIFIER
					+ "' is no HostnameVerifier: " + verifier.getClass().getName());
		}
		hostnameVerifier = (HostnameVerifier) verifier;
		sslContext = SslTools.getSslContext(config, ARG_SSL_CONTEXT);
	}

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
		return "connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout
				+ ", useProxy=" + useProxy + ", hostnameVerifier="
				+ (hostnameVerifier != null) + ", sslContext=" + (sslContext != null);
	}
}
