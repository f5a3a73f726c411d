package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

/**
 * No client key: the SSL context authenticates no client.
 */
public class DefaultKeyManagerProvider implements IKeyManagerProvider {

	@Override
	public KeyManager[] createKeyManagers() throws GeneralSecurityException {
		return null;
	}
}
