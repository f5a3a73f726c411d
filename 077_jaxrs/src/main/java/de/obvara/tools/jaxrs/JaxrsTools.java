package de.obvara.tools.jaxrs;

import de.obvara.tools.servlet.common.ServletTools;
import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

/**
 * Utility class (functions) for jaxrs.
 * 
 */
public final class JaxrsTools {

	/**
	 * @return a {@link UriBuilder} on the context root of the current request.
	 */
	public static UriBuilder getUriBuilderContext() {
		// Uses the request that WebContext holds for the current call.
		HttpServletRequest request = WebContext.getRequest();
		return getUriBuilderContext(request);
	}

	/**
	 * @return a {@link UriBuilder} on the context root of the given request.
	 */
	public static UriBuilder getUriBuilderContext(HttpServletRequest request) {
		String rootPath = ServletTools.getRequestRoot(request);
		String contextPath = ServletTools.getRequestContextPath(request);
		// The context path is appended after the root as a path segment, and UriBuilder joins the
		// two with a single slash.
		return UriBuilder.fromPath(rootPath).path(contextPath);
	}

	/**
	 * @return a {@link UriBuilder} of the current request.
	 * 
	 */
	public static UriBuilder getUriBuilderRoot() {
		HttpServletRequest request = WebContext.getRequest();
		return getUriBuilderRoot(request);
	}

	/**
	 * @return a {@link UriBuilder} on the given request.
	 * 
	 */
	public static UriBuilder getUriBuilderRoot(HttpServletRequest request) {
		// Unlike getUriBuilderContext, this builder contains only the root; no context path is
		// added.
		String rootPath = ServletTools.getRequestRoot(request);
		return UriBuilder.fromPath(rootPath);
	}

	// static utility class
	private JaxrsTools() {
		// don't allow default constructor
	}
}
