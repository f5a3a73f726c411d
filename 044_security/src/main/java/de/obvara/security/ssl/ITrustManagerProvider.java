package de.obvara.security.ssl;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

/**
 * A factory that creates {@link TrustManager}s for an {@link SSLContext}.
 * 
 */
@ServiceImplementation(DefaultTrustManagerProvider.class)
public interface ITrustManagerProvider {

	/**
	 * Issue a new trust manager for the current deployment.
	 * 
	 * @return A new trust manager.
	 * @throws GeneralSecurityException
	 */
	public TrustManager[] createTrustManagers() throws GeneralSecurityException;

}
