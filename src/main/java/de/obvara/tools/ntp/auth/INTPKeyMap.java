package de.obvara.tools.ntp.auth;

import java.security.NoSuchAlgorithmException;

/**
 * NTP key definitions by key id.
 */
public interface INTPKeyMap {

	/**
	 * The authenticator for the key with this id.
	 * 
	 * @throws NoSuchAlgorithmException
	 *             if the key's algorithm is not supported
	 */
	public INTPAuthenticator createAuthenticator(int keyId) throws NoSuchAlgorithmException;
}
