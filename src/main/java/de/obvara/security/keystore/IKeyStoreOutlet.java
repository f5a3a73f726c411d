package de.obvara.security.keystore;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Gives the key store of a key store file (loaded, possibly cached).
 */
public interface IKeyStoreOutlet {

	/**
	 * The key store of <code>file</code> of <code>type</code> (null for JKS).
	 */
	KeyStore lookupKeyStore(File file, String type) throws GeneralSecurityException,
			IOException;
}
