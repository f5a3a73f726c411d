package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Gives access to the private keys belonging to certificates (a key store, a database).
 */
public interface IPrivateKeyProvider {

	/**
	 * The private key of <code>certificate</code>, unlocked with a password from
	 * <code>passwordProvider</code> where needed; null if this provider has none.
	 */
	PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException,
			IOException;

	/**
	 * The name of the JCA provider to use with the keys.
	 */
	String getProviderName();

	/**
	 * true if this provider holds the private key of <code>certificate</code>.
	 */
	boolean hasPrivateKey(IX509PublicKeyCertificate certificate);
}
