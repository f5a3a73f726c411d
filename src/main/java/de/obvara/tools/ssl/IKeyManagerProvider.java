package de.obvara.tools.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

/**
 * Creates the key managers (the own keys and certificates for TLS client or server
 * authentication) of an SSL context.
 */
public interface IKeyManagerProvider {

	public KeyManager[] createKeyManagers() throws GeneralSecurityException;

}
