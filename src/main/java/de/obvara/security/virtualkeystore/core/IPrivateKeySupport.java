package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * An object that holds a private key, unlocked with a password.
 */
public interface IPrivateKeySupport {

	/**
	 * true if the key may be handed out (exported).
	 */
	boolean canExportKey();

	PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;
}
