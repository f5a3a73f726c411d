package de.obvara.tools.correlation;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link ICorrelationProvider} of the application (the one held by the
 * {@link ServiceLocator}, by default a {@link ThreadLocalCorrelationProvider}).
 */
public final class CorrelationProvider {

	static public ICorrelationProvider get() {
		return ServiceLocator.get().get(ICorrelationProvider.class);
	}

	private CorrelationProvider() {
		// static access only
	}
}
