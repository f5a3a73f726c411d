package de.obvara.security.ssl;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link ITrustManagerProvider} of the application.
 */
@SingletonProvider
public final class TrustManagerProvider {

	public static ITrustManagerProvider get() {
		return ServiceLocator.get().get(ITrustManagerProvider.class);
	}

	private TrustManagerProvider() {
		super();
	}
}
