package de.obvara.tools.requestmeta.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

/**
 * A servlet filter that records the meta data of each request as the servlet container sees it
 * (addresses, scheme, host, paths, headers) before any further processing. The record is
 * available as request attribute {@link #ATTR_REQUEST_META} and, while the request is processed,
 * through {@link #getCurrent()}. Values of credential headers are masked.
 */
public class RequestMetaFilter implements Filter {

	static public final String ATTR_REQUEST_META = RequestMetaFilter.class.getName();

	static private final ThreadLocal<Map<String, Object>> Current = new ThreadLocal<>();

	static private final Set<String> MASKED_HEADERS = Set.of("authorization", "proxy-authorization", "cookie"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The meta data of the request processed by the current thread, or null.
	 */
	static public Map<String, Object> getCurrent() {
		return Current.get();
	}

	public RequestMetaFilter() {
		super();
	}

	protected Map<String, Object> createMeta(HttpServletRequest request) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("method", request.getMethod()); //$NON-NLS-1$
		result.put("requestURL", request.getRequestURL().toString()); //$NON-NLS-1$
		result.put("requestURI", request.getRequestURI()); //$NON-NLS-1$
		result.put("queryString", request.getQueryString()); //$NON-NLS-1$
		result.put("protocol", request.getProtocol()); //$NON-NLS-1$
		result.put("scheme", request.getScheme()); //$NON-NLS-1$
		result.put("secure", request.isSecure()); //$NON-NLS-1$
		result.put("serverName", request.getServerName()); //$NON-NLS-1$
		result.put("serverPort", request.getServerPort()); //$NON-NLS-1$
		result.put("localAddr", request.getLocalAddr()); //$NON-NLS-1$
		result.put("localPort", request.getLocalPort()); //$NON-NLS-1$
		result.put("remoteAddr", request.getRemoteAddr()); //$NON-NLS-1$
		result.put("remoteHost", request.getRemoteHost()); //$NON-NLS-1$
		result.put("remotePort", request.getRemotePort()); //$NON-NLS-1$
		result.put("contextPath", request.getContextPath()); //$NON-NLS-1$
		result.put("servletPath", request.getServletPath()); //$NON-NLS-1$
		result.put("pathInfo", request.getPathInfo()); //$NON-NLS-1$
		Map<String, List<String>> headers = new LinkedHashMap<>();
		for (String name : Collections.list(request.getHeaderNames())) {
			List<String> values = new ArrayList<>();
			for (String value : Collections.list(request.getHeaders(name))) {
				values.add(MASKED_HEADERS.contains(name.toLowerCase()) ? "***" : value); //$NON-NLS-1$
			}
			headers.put(name, values);
		}
		result.put("headers", headers); //$NON-NLS-1$
		return result;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest)) {
			chain.doFilter(request, response);
			return;
		}
		Map<String, Object> meta = createMeta((HttpServletRequest) request);
		request.setAttribute(ATTR_REQUEST_META, meta);
		Map<String, Object> previous = Current.get();
		Current.set(meta);
		try {
			chain.doFilter(request, response);
		} finally {
			if (previous == null) {
				Current.remove();
			} else {
				Current.set(previous);
			}
		}
	}
}
