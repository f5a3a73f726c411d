/*
 * Times each HTTP call through the rest of the filter chain and logs one line for it in a finally
 * block, so calls that end in an exception are logged as well.
 */
package de.obvara.tools.servlet.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes one line per call to the logger "accesslog": client address, method, path with query,
 * status and duration in milliseconds.
 */
public class AccessLogFilter implements Filter {

	private static final Logger Log = LoggerFactory.getLogger("accesslog"); //$NON-NLS-1$

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// When the logger would drop info lines, or the call is not HTTP, the chain runs without
		// timing or logging.
		if (!Log.isInfoEnabled() || !(request instanceof HttpServletRequest)
				|| !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		long start = System.currentTimeMillis();
		// Stays 500 when the chain throws, because the status is read only after the chain returns
		// normally.
		int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		try {
			chain.doFilter(request, response);
			status = httpResponse.getStatus();
		} finally {
			String query = httpRequest.getQueryString();
			Log.info("{} {} {}{} {} {}ms", //$NON-NLS-1$
					httpRequest.getRemoteAddr(),
					httpRequest.getMethod(),
					httpRequest.getRequestURI(),
					query == null ? "" : "?" + query, //$NON-NLS-1$ //$NON-NLS-2$
					status,
					System.currentTimeMillis() - start);
		}
	}
}
