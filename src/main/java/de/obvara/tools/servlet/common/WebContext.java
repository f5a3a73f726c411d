package de.obvara.tools.servlet.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The servlet request and response the current thread is serving.
 * <p>
 * Set for the time of a call by {@link de.obvara.tools.servlet.filter.CallContextFilter}; outside
 * a call both are null.
 */
public final class WebContext {

	static class Call {
		final HttpServletRequest request;

		final HttpServletResponse response;

		Call(HttpServletRequest request, HttpServletResponse response) {
			this.request = request;
			this.response = response;
		}
	}

	private static final ThreadLocal<Call> Current = new ThreadLocal<>();

	/**
	 * Forget the call of the current thread.
	 */
	static public void clear() {
		Current.remove();
	}

	/**
	 * The request of the current call, or null.
	 */
	static public HttpServletRequest getRequest() {
		Call call = Current.get();
		return call == null ? null : call.request;
	}

	/**
	 * The response of the current call, or null.
	 */
	static public HttpServletResponse getResponse() {
		Call call = Current.get();
		return call == null ? null : call.response;
	}

	/**
	 * Make <code>request</code> and <code>response</code> those of the current thread.
	 */
	static public void set(HttpServletRequest request, HttpServletResponse response) {
		Current.set(new Call(request, response));
	}

	private WebContext() {
		// static access only
	}
}
