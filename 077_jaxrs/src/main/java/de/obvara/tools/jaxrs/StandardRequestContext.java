/*
 * Builds URI builders for the request that WebContext.getRequest returns, delegating root and
 * context path handling to JaxrsTools.
 */
package de.obvara.tools.jaxrs;

import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

/**
 * A default {@link IRequestContext} for use in servlet context.
 */
public class StandardRequestContext implements IRequestContext {

	@Override
	public UriBuilder getUriBuilderContext() {
		// The request is fetched on every call, so each builder reflects whichever request is
		// current at that moment.
		HttpServletRequest request = WebContext.getRequest();
		return JaxrsTools.getUriBuilderContext(request);
	}

	@Override
	public UriBuilder getUriBuilderRoot() {
		HttpServletRequest request = WebContext.getRequest();
		return JaxrsTools.getUriBuilderRoot(request);
	}
}
