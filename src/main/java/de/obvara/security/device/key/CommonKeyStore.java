package de.obvara.security.device.key;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.security.KeyPair;

/**
 * Base of the stores where generated keys are kept with their certificate (a database, a key
 * store file). A store says whether it can store and delete; by default it can neither and the
 * operations refuse.
 */
public abstract class CommonKeyStore {

	protected CommonKeyStore() {
		super();
	}

	/**
	 * Delete the key of <code>certificate</code>.
	 */
	public void delete(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException {
		throw new SecurityApplicationException(getClass().getSimpleName()
				+ " cannot delete keys");
	}

	public boolean isDeleteSupported() {
		return false;
	}

	public boolean isStoreSupported() {
		return false;
	}

	/**
	 * Keep <code>keyPair</code> with its <code>certificate</code>, the private key protected by
	 * <code>password</code>.
	 */
	public void store(IX509PublicKeyCertificate certificate, KeyPair keyPair, Secret password)
			throws SecurityApplicationException {
		throw new SecurityApplicationException(getClass().getSimpleName()
				+ " cannot store keys");
	}
}
