/*
 * Resolver that can also return a private key unlocked with a given password.
 */
package de.obvara.security.virtualkeystore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IPrivateKeyResolver extends IResolver {

	public PrivateKey getPrivateKey(String password) throws IOException,
			GeneralSecurityException;
}
