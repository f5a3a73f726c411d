package de.obvara.security.ssl;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

/**
 * A factory that creates {@link KeyManager}s for an {@link SSLContext}.
 * 
 */
@ServiceImplementation(DefaultKeyManagerProvider.class)
public interface IKeyManagerProvider {

	/**
	 * Create new key managers for the current deployment.
	 * 
	 * @return A new key manager.
	 * @throws GeneralSecurityException
	 */
	public KeyManager[] createKeyManagers() throws GeneralSecurityException;

}
