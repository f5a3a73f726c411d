package de.obvara.tools.servlet.common;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Utility functions for servlet requests.
 */
public final class ServletTools {

	static private final int PORT_HTTP = 80;

	static private final int PORT_HTTPS = 443;

	/**
	 * The context path of <code>request</code>, "/" for the root context (so that appending
	 * segments always gives an absolute path).
	 */
	static public String getRequestContextPath(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		return contextPath == null || contextPath.isEmpty() ? "/" : contextPath; //$NON-NLS-1$
	}

	/**
	 * The root of <code>request</code>: scheme, host and (if not the default one of the scheme)
	 * port, e.g. "https://example.com" or "http://localhost:8080".
	 */
	static public String getRequestRoot(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		StringBuilder sb = new StringBuilder();
		sb.append(scheme).append("://").append(request.getServerName()); //$NON-NLS-1$
		boolean defaultPort = port <= 0 || ("http".equalsIgnoreCase(scheme) && port == PORT_HTTP) //$NON-NLS-1$
				|| ("https".equalsIgnoreCase(scheme) && port == PORT_HTTPS); //$NON-NLS-1$
		if (!defaultPort) {
			sb.append(':').append(port);
		}
		return sb.toString();
	}

	/**
	 * The (first) value of the query parameter <code>name</code> of <code>request</code>, or null.
	 * Unlike {@link HttpServletRequest#getParameter(String)} this reads only the query, so a form
	 * body stays unread for the application.
	 */
	static public String getQueryParameter(HttpServletRequest request, String name) {
		String query = request.getQueryString();
		if (query == null || name == null) {
			return null;
		}
		for (String pair : query.split("&")) { //$NON-NLS-1$
			int pos = pair.indexOf('=');
			String key = pos < 0 ? pair : pair.substring(0, pos);
			if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
				return pos < 0 ? "" : URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8); //$NON-NLS-1$
			}
		}
		return null;
	}

	private ServletTools() {
		// static utility class
	}
}
