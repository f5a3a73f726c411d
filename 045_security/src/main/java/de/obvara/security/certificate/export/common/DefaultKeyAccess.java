package de.obvara.security.certificate.export.common;

import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;

/**
 * Wraps an already available key. The password is never checked.
 */
public class DefaultKeyAccess implements IKeyAccess {

	private PrivateKey key;

	/**
	 * Create an IKeyAccess implementation for a disclosed PrivateKey
	 * 
	 * @param key
	 *            The associated key
	 */
	public DefaultKeyAccess(PrivateKey key) {
		this.key = key;
	}

	@Override
	public PrivateKey getKey(Secret password) throws Exception {
		// keep it simple, don't bother about providing a password
		// in our use case we already have access to the key.
		return key;
	}

	@Override
	public boolean verifyPassword(Secret password) {
		// Every password is accepted.
		return true;
	}

}
