package de.obvara.security.ssl;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The provider for {@link KeyManager}s for {@link SSLContext}s.
 * 
 */
@SingletonProvider
public final class KeyManagerProvider {

	/**
	 * @return The {@link IKeyManagerProvider} configured for this deployment.
	 */
	public static IKeyManagerProvider get() {
		return ServiceLocator.get().get(IKeyManagerProvider.class);
	}

	private KeyManagerProvider() {
		super();
	}
}
