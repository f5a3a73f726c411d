package de.obvara.tools.ssl;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The process wide {@link IConfigurableSslContextProvider}, from the {@link ServiceLocator}; by
 * default a {@link ConfigurableSslContextProvider}.
 */
public class SslContextProvider {

	static public IConfigurableSslContextProvider get() {
		return ServiceLocator.get().get(IConfigurableSslContextProvider.class);
	}

	private SslContextProvider() {
	}
}
