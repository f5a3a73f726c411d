package de.obvara.security.certificate.export.common;

import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;

/**
 * A callback interface to access a protected private key.
 * <p>
 * Access is always protected by a password (even if it is the empty password)
 * to support throwing security exceptions, if no password or an invalid
 * password is given.
 * 
 */
public interface IKeyAccess {

	/**
	 * Returns the key unlocked by password. The empty password is passed as such, not as null.
	 */
	public PrivateKey getKey(Secret password) throws Exception;

	/**
	 * Tells whether password grants access to the key.
	 */
	public boolean verifyPassword(Secret password);

}
