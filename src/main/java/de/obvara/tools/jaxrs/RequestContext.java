package de.obvara.tools.jaxrs;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link IRequestContext} of the application.
 * <p>
 * The context is the one held by the {@link ServiceLocator}: the one put there by the application
 * (for example a load balancing context), else the {@link StandardRequestContext}.
 */
public final class RequestContext {

	static public IRequestContext get() {
		return ServiceLocator.get().get(IRequestContext.class);
	}

	private RequestContext() {
		// static access only
	}
}
