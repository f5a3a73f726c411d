package de.obvara.tools.nls;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Obtains the {@link INlsContext}: the one registered in the {@link ServiceLocator}, else a
 * {@link ThreadNlsContext} shared by all callers.
 */
public class NlsContext {

	static private final INlsContext DEFAULT = new ThreadNlsContext();

	static public INlsContext get() {
		try {
			INlsContext context = ServiceLocator.get().get(INlsContext.class);
			if (context != null) {
				return context;
			}
		} catch (RuntimeException e) {
			// none registered
		}
		return DEFAULT;
	}

	private NlsContext() {
	}

}
