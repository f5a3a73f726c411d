package de.obvara.tools.security;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Helpers for {@link KeyStore}s.
 */
public class KeyStoreTools {

	/**
	 * An alias that names no entry of <code>keyStore</code> yet ("key1", "key2", ...).
	 */
	static public String createAlias(KeyStore keyStore) throws KeyStoreException {
		int index = keyStore.size() + 1;
		while (keyStore.containsAlias("key" + index)) {
			index++;
		}
		return "key" + index;
	}

	private KeyStoreTools() {
	}
}
