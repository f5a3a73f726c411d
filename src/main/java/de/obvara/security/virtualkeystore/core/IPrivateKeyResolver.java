package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Reads the private key of a key store entry from where it is kept (file, key store, database).
 */
public interface IPrivateKeyResolver {

	PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;
}
