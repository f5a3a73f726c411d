/*
 * Checks the service's reachability by requesting its service description over HTTP GET, applying
 * the configured timeouts and SSL context. A 2xx status reports success; connection errors and
 * other statuses report failure. setArgs must run first, since it fills in the address, the
 * timeouts and the required SSL context.
 */
package de.obvara.security.device.ais.device;

import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.security.device.health.ConcurrentHealthMonitor;
import de.obvara.security.device.health.IHealthMonitorTarget;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.SslTools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AisHealthMonitor extends ConcurrentHealthMonitor<IHealthMonitorTarget> {

	private static final String ARG_SERVICE_ADDRESS = "serviceAddress";

	private static final String ARG_SSL_CONTEXT = "sslContext";

	private static final String ARG_CONNECT_TIMEOUT = "connectTimeout";

	private static final String ARG_READ_TIMEOUT = "readTimeout";

	/**
	 * Timeouts are in milliseconds; the connect default is 30000.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT_MS = 30 * 1000; // 30 seconds

	/**
	 * The read default of 1000 ms is much shorter than the connect timeout.
	 */
	private static final int DEFAULT_READ_TIMEOUT_MS = 1000; // 1 second

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private String serviceAddress;

	private SSLContext sslContext;

	private int connectTimeout;

	private int readTimeout;

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
		// When "serviceAddress" is absent, the environment's address is read once here rather than
		// on each check.
		setServiceAddress(ArgTools.getString(args, ARG_SERVICE_ADDRESS, AisEnvironment.get().getServiceAddress()));
		setConnectTimeout(ArgTools.getInt(args, ARG_CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT_MS));
		setReadTimeout(ArgTools.getInt(args, ARG_READ_TIMEOUT, DEFAULT_READ_TIMEOUT_MS));
		// There is no fallback for the context, unlike the device's service creation.
		SSLContext sslContext = SslTools.getSslContext(args, ARG_SSL_CONTEXT);
		if (sslContext == null) {
			throw ExceptionTools.argumentRequired(ARG_SSL_CONTEXT);
		}
		setSslContext(sslContext);
	}

	/**
	 * Only IOException counts as a failed check; runtime exceptions propagate to the parent
	 * monitor.
	 */
	protected void monitor() {
		try {
			requestServiceDescription();
			success();
		} catch (IOException exception) {
			fail(exception);
		}
	}

	private void requestServiceDescription() throws IOException {
		int responseCode;
		try {
			URL request = new URL(serviceAddress + "?wsdl");
			HttpURLConnection connection = (HttpURLConnection) request.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("GET");
			// Asks the server to drop the connection instead of keeping it alive between checks.
			connection.addRequestProperty("Connection", "close");
			// The SSL context applies only to https addresses; a plain http address is probed
			// without it.
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			}
			try {
				connection.connect();
				responseCode = connection.getResponseCode();
			} finally {
				// Runs even when reading the response code fails, so no connection stays open.
				connection.disconnect();
			}
		} catch (IOException exception) {
			logger.trace("Failed to connect to {}", serviceAddress, exception);
			// The original error is logged only at trace level and kept as the cause.
			throw new IOException("Cannot connect to DSS service", exception);
		}
		logger.trace("Got response code {} from {}", responseCode, serviceAddress);
		// Example: 204 succeeds, while a 301 redirect or a 404 fails with its status in the
		// message.
		if (responseCode < 200 || responseCode >= 300) {
			throw new IOException(
					String.format("DSS service description not available (HTTP status %d)", responseCode));
		}
	}

}
