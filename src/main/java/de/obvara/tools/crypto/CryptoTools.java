package de.obvara.tools.crypto;

/**
 * Null-safe helpers for {@link Secret}.
 */
public class CryptoTools {

	/**
	 * The characters of secret, or null for a null secret (as the JCA key store API takes it).
	 */
	static public char[] getChars(Secret secret) {
		return secret == null ? null : secret.getChars();
	}

	/**
	 * true for null or a secret without characters.
	 */
	static public boolean isEmpty(Secret secret) {
		return secret == null || secret.isEmpty();
	}

	private CryptoTools() {
	}
}
