/*
 * Keeps the cookie settings in mutable fields with defaults and derives from them both the sticky
 * cookie and the query parameter added to URLs. isEnabled gates both createCookie and processUri,
 * so a null or empty name or value turns off load balancing everywhere at once. Setters take
 * effect on the next call, as nothing is cached apart from the default value.
 */
package de.obvara.tools.loadbalance;

import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.UriBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * An {@link ILoadBalanceContext} tying clients to this node by a cookie (default name
 * "sticky_id", default value the host name of this node, default path "/").
 */
public class StandardLoadBalanceContext extends LoadBalanceContext {

	/** The default name of cookie and request parameter, as the gears client expects it. */
	public static final String DEFAULT_COOKIE_NAME = "sticky_id"; //$NON-NLS-1$

	/**
	 * Computed once per instance, as the field initializer below calls it; if the local host name
	 * cannot be resolved, a random UUID still gives a non-empty value, but then each instance gets
	 * a different one.
	 */
	static protected String createDefaultValue() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return UUID.randomUUID().toString();
		}
	}

	private String cookieDomain;

	private boolean cookieHttpOnly = true;

	/**
	 * The JAX-RS default, a negative age, so unless changed the cookie lasts only for the browser
	 * session.
	 */
	private int cookieMaxAge = NewCookie.DEFAULT_MAX_AGE;

	private String cookieName = DEFAULT_COOKIE_NAME;

	private String cookiePath = "/"; //$NON-NLS-1$

	private boolean cookieSecure;

	private String cookieValue = createDefaultValue();

	public StandardLoadBalanceContext() {
		super();
	}

	@Override
	public NewCookie createCookie() {
		// Callers such as LoadBalanceFilter and LoadBalanceRequestFilter check for this null and
		// then set no cookie.
		if (!isEnabled()) {
			return null;
		}
		// A null domain (the default) is passed on as is, so the cookie carries no domain
		// attribute and the browser ties it to the host of the request.
		return new NewCookie.Builder(getCookieName())
				.value(getCookieValue())
				.domain(getCookieDomain())
				.path(getCookiePath())
				.maxAge(getCookieMaxAge())
				.secure(isCookieSecure())
				.httpOnly(isCookieHttpOnly())
				.version(Cookie.DEFAULT_VERSION)
				.build();
	}

	public String getCookieDomain() {
		return cookieDomain;
	}

	/**
	 * The cookie lifetime in seconds; negative for a cookie of the browser session.
	 */
	public int getCookieMaxAge() {
		return cookieMaxAge;
	}

	@Override
	public String getCookieName() {
		return cookieName;
	}

	public String getCookiePath() {
		return cookiePath;
	}

	@Override
	public String getCookieValue() {
		return cookieValue;
	}

	public boolean isCookieHttpOnly() {
		return cookieHttpOnly;
	}

	public boolean isCookieSecure() {
		return cookieSecure;
	}

	@Override
	public boolean isEnabled() {
		// Both parts must be non-empty; for example, name "sticky_id" with value "" gives false,
		// so no cookie and no URL parameter.
		return cookieName != null && !cookieName.isEmpty() && cookieValue != null && !cookieValue.isEmpty();
	}

	@Override
	public void processUri(UriBuilder uriBuilder) {
		if (isEnabled()) {
			// replaceQueryParam drops any earlier values of the parameter, so a URL carrying
			// "sticky_id=x" ends up with exactly one "sticky_id" set to this node's value.
			uriBuilder.replaceQueryParam(getCookieName(), getCookieValue());
		}
	}

	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	public void setCookieHttpOnly(boolean cookieHttpOnly) {
		this.cookieHttpOnly = cookieHttpOnly;
	}

	public void setCookieMaxAge(int cookieMaxAge) {
		this.cookieMaxAge = cookieMaxAge;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public void setCookiePath(String cookiePath) {
		this.cookiePath = cookiePath;
	}

	public void setCookieSecure(boolean cookieSecure) {
		this.cookieSecure = cookieSecure;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}
}
