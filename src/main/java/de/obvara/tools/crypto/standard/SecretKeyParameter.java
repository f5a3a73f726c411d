package de.obvara.tools.crypto.standard;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * A symmetric key given by its raw bytes, with an optional algorithm name.
 */
public class SecretKeyParameter implements SecretKey {

	private static final long serialVersionUID = 1L;

	private final String algorithm;

	private final byte[] key;

	/**
	 * @param algorithm
	 *            The algorithm name, for example "AES", or null if the user of the key decides.
	 * @param key
	 *            The raw key bytes (copied).
	 */
	public SecretKeyParameter(String algorithm, byte[] key) {
		super();
		this.algorithm = algorithm;
		this.key = key == null ? new byte[0] : key.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SecretKeyParameter)) {
			return false;
		}
		SecretKeyParameter other = (SecretKeyParameter) obj;
		return Arrays.equals(key, other.key)
				&& (algorithm == null ? other.algorithm == null : algorithm.equals(other.algorithm));
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] getEncoded() {
		return key.clone();
	}

	@Override
	public String getFormat() {
		return "RAW";
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(key);
	}
}
