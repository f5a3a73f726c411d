package de.obvara.security.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The application's key store outlet ({@link #get()}, replaceable with {@link #set}, for example
 * by a caching one). The default loads the file anew on every lookup, without password (the
 * entries are unlocked when used).
 */
public class KeyStoreOutlet implements IKeyStoreOutlet {

	private static IKeyStoreOutlet ACTIVE = new KeyStoreOutlet();

	public static synchronized IKeyStoreOutlet get() {
		return ACTIVE;
	}

	public static synchronized void set(IKeyStoreOutlet outlet) {
		ACTIVE = outlet == null ? new KeyStoreOutlet() : outlet;
	}

	@Override
	public KeyStore lookupKeyStore(File file, String type) throws GeneralSecurityException,
			IOException {
		KeyStore keyStore = KeyStore.getInstance(type == null ? "JKS" : type);
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, null);
		}
		return keyStore;
	}
}
