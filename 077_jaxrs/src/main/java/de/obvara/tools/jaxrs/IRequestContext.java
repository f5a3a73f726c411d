package de.obvara.tools.jaxrs;

import de.obvara.tools.servicelocator.ServiceImplementation;

import jakarta.ws.rs.core.UriBuilder;

/**
 * This interface abstracts the used application context and the urls within.
 * <p>
 * The implementation being used is determined by the actual application
 * context. The Standard implementation assumes a servlet container.
 */
@ServiceImplementation(StandardRequestContext.class)
public interface IRequestContext {

	/** Creates an {@link UriBuilder} on the context of the call. */
	public UriBuilder getUriBuilderContext();

	/** Creates an {@link UriBuilder} on the root of the call. */
	public UriBuilder getUriBuilderRoot();

}
