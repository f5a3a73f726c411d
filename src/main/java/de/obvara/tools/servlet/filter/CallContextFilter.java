package de.obvara.tools.servlet.filter;

import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Makes the request and response of a call available through {@link WebContext} while the call
 * runs.
 */
public class CallContextFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest previousRequest = WebContext.getRequest();
		HttpServletResponse previousResponse = WebContext.getResponse();
		WebContext.set((HttpServletRequest) request, (HttpServletResponse) response);
		try {
			chain.doFilter(request, response);
		} finally {
			// a forward or include nested in a call restores the outer call
			if (previousRequest == null) {
				WebContext.clear();
			} else {
				WebContext.set(previousRequest, previousResponse);
			}
		}
	}
}
