package de.obvara.tools.correlation;

import de.obvara.tools.servlet.common.ServletTools;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

/**
 * Sets the correlation id of a call while it runs: the one the client sends (query parameter
 * "corr", as the gears client sends it, or header "X-Correlation-ID"), else a new random one. The id is returned in the response
 * header "X-Correlation-ID".
 */
public class CorrelationFilter implements Filter {

	/** The request parameter carrying the client's correlation id. */
	public static final String PARAM_CORRELATION = "corr"; //$NON-NLS-1$

	/** The header carrying the correlation id. */
	public static final String HEADER_CORRELATION = "X-Correlation-ID"; //$NON-NLS-1$

	/**
	 * The correlation id that <code>request</code> brings, or null.
	 */
	static protected String getRequestCorrelationId(HttpServletRequest request) {
		String id = ServletTools.getQueryParameter(request, PARAM_CORRELATION);
		if (id == null || id.trim().isEmpty()) {
			id = request.getHeader(HEADER_CORRELATION);
		}
		return id == null || id.trim().isEmpty() ? null : id.trim();
	}

	protected String createCorrelationId() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest)) {
			chain.doFilter(request, response);
			return;
		}
		String id = getRequestCorrelationId((HttpServletRequest) request);
		if (id == null) {
			id = createCorrelationId();
		}
		ICorrelationProvider provider = CorrelationProvider.get();
		String previous = provider.getCorrelationId();
		provider.setCorrelationId(id);
		if (response instanceof HttpServletResponse) {
			((HttpServletResponse) response).setHeader(HEADER_CORRELATION, id);
		}
		try {
			chain.doFilter(request, response);
		} finally {
			provider.setCorrelationId(previous);
		}
	}
}
