/*
 * Looks up the IResourceRegistry implementation through the service locator on each call; the
 * private constructor prevents instances.
 */
package de.obvara.aaa.resource;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access the global resource registry.
 * 
 * 
 */
@SingletonProvider
final public class ResourceRegistry {

	static public IResourceRegistry get() {
		return ServiceLocator.get().get(IResourceRegistry.class);
	}

	private ResourceRegistry() {
		super();
	}

}
