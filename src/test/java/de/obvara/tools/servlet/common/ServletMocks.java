/*
 * Builds HttpServletRequest and HttpServletResponse objects as dynamic proxies for filter tests.
 * The request answers from a parsed query string, a header map and the given cookies. The response
 * records set headers and added cookies in a ResponseRecord and reports status 200. Methods not
 * handled here return null.
 */
package de.obvara.tools.servlet.common;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal servlet request/response stand-ins for filter tests (dynamic proxies answering the few
 * methods the filters call).
 */
public final class ServletMocks {

	/** What a response was told. */
	public static class ResponseRecord {
		/**
		 * A header set twice keeps only its last value.
		 */
		public final Map<String, String> headers = new HashMap<>();

		public final List<Cookie> cookies = new ArrayList<>();
	}

	/**
	 * The query is split on "&" and each pair at its first "=", so "a=1&b=x=y" gives a=1 and
	 * b="x=y". Values are not URL-decoded, and a repeated name keeps its last value.
	 */
	public static HttpServletRequest request(String query, Map<String, String> headers, Cookie... cookies) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int pos = pair.indexOf('=');
				params.put(pair.substring(0, pos), pair.substring(pos + 1));
			}
		}
		return (HttpServletRequest) Proxy.newProxyInstance(ServletMocks.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					// Calls are matched by method name only, so all overloads of a name get the
					// same answer.
					switch (method.getName()) {
					case "getQueryString":
						return query;
					case "getParameter":
						return params.get(args[0]);
					case "getHeader":
						return headers.get(args[0]);
					case "getCookies":
						// With no cookies the proxy returns null, not an empty array, as
						// getCookies does for a request without cookies.
						return cookies.length == 0 ? null : cookies;
					case "getLocale":
						return java.util.Locale.ENGLISH;
					case "toString":
						return "request?" + query;
					default:
						return null;
					}
				});
	}

	public static HttpServletResponse response(ResponseRecord record) {
		return (HttpServletResponse) Proxy.newProxyInstance(ServletMocks.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "setHeader":
						record.headers.put((String) args[0], (String) args[1]);
						return null;
					case "addCookie":
						record.cookies.add((Cookie) args[0]);
						return null;
					case "getStatus":
						return 200;
					default:
						return null;
					}
				});
	}

	/**
	 * Holds only static factory methods, so it cannot be instantiated.
	 */
	private ServletMocks() {
	}
}
