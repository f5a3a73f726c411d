/*
 * Key store entry that also holds a private key, which is released with a password.
 */
package de.obvara.security.virtualkeystore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IVirtualKeyStoreIDEntry extends IVirtualKeyStoreEntry {

	public PrivateKey getPrivateKey(String password)
			throws IOException, GeneralSecurityException;
}
