package de.obvara.tools.loadbalance;

import de.obvara.tools.servlet.common.ServletTools;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.NewCookie;

import java.io.IOException;

/**
 * A servlet filter completing the load balancing by URL: a request that carries the load
 * balancing parameter of this node (see {@link ILoadBalanceContext#processUri}) but not yet the
 * cookie gets the cookie set, so the browser's following requests stay on this node too.
 */
public class LoadBalanceFilter implements Filter {

	/**
	 * <code>true</code> if <code>request</code> has the cookie <code>name</code> with
	 * <code>value</code>.
	 */
	static protected boolean hasCookie(HttpServletRequest request, String name, String value) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName()) && value.equals(cookie.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The servlet form of <code>cookie</code>.
	 */
	static protected Cookie toServletCookie(NewCookie cookie) {
		Cookie result = new Cookie(cookie.getName(), cookie.getValue());
		if (cookie.getDomain() != null) {
			result.setDomain(cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			result.setPath(cookie.getPath());
		}
		result.setMaxAge(cookie.getMaxAge());
		result.setSecure(cookie.isSecure());
		result.setHttpOnly(cookie.isHttpOnly());
		return result;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		ILoadBalanceContext context = LoadBalanceContext.get();
		if (context.isEnabled() && request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			String name = context.getCookieName();
			String value = context.getCookieValue();
			if (value.equals(ServletTools.getQueryParameter(httpRequest, name)) && !hasCookie(httpRequest, name, value)) {
				NewCookie cookie = context.createCookie();
				if (cookie != null) {
					((HttpServletResponse) response).addCookie(toServletCookie(cookie));
				}
			}
		}
		chain.doFilter(request, response);
	}
}
