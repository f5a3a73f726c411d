/*
 * Probes a service's actuator health endpoint on the schedule that ConcurrentHealthMonitor runs,
 * reporting each outcome through success or fail. setArgs layers the base URL and both timeouts
 * over the inherited interval. monitor first builds the address with getHealthUrl, then reads the
 * response and finally judges the status code and body.
 */
package de.obvara.security.device.health;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Probes a Spring Boot service through its actuator: GET "&lt;baseUrl&gt;/actuator/health" must
 * answer 2xx with a status "UP". Args: baseUrl, connectTimeout and readTimeout (ms).
 */
public class ActuatorHealthMonitor extends ConcurrentHealthMonitor<Object> {

	public static final String ARG_BASE_URL = "baseUrl";

	public static final String ARG_CONNECT_TIMEOUT = "connectTimeout";

	public static final String ARG_READ_TIMEOUT = "readTimeout";

	public static final String HEALTH_PATH = "actuator/health";

	private String baseUrl;

	private int connectTimeout = 30000;

	private int readTimeout = 5000;

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * The health address: the base URL with "actuator/health" appended.
	 */
	public String getHealthUrl() {
		String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		return base + HEALTH_PATH;
	}

	@Override
	protected void monitor() {
		// Without this check getHealthUrl would throw a NullPointerException; here the monitor is
		// marked unhealthy with an IOException instead.
		if (baseUrl == null) {
			fail(new IOException("no base url"));
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					getHealthUrl()).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("GET");
			connection.addRequestProperty("Accept", "application/json");
			int code;
			String body = "";
			try {
				code = connection.getResponseCode();
				if (code >= 200 && code < 300) {
					try (InputStream in = connection.getInputStream()) {
						body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
			} finally {
				// Disconnecting in finally releases the connection even when getResponseCode or
				// reading throws. The status is judged only afterwards, and the body is read only
				// for 2xx answers.
				connection.disconnect();
			}
			if (code < 200 || code >= 300) {
				throw new IOException("health check answered HTTP status " + code);
			}
			// This is a substring test after removing blanks, so both {"status":"UP"} and
			// {"status": "UP"} pass, but other whitespace such as line breaks is kept.
			if (!body.replace(" ", "").contains("\"status\":\"UP\"")) {
				throw new IOException("service not UP: " + body);
			}
			success();
		} catch (IOException e) {
			fail(e);
		}
	}

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
		if (args != null) {
			// Missing keys keep the current values, so the defaults of 30000 ms connect and 5000
			// ms read stay in force.
			setBaseUrl(ArgTools.getString(args, ARG_BASE_URL, baseUrl));
			connectTimeout = ArgTools.getInt(args, ARG_CONNECT_TIMEOUT, connectTimeout);
			readTimeout = ArgTools.getInt(args, ARG_READ_TIMEOUT, readTimeout);
		}
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
