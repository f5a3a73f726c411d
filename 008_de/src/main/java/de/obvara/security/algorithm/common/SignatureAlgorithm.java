package de.obvara.security.algorithm.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class SignatureAlgorithm extends Algorithm {
	private final int keyBitSize;

	/**
	 * Corresponds to Signature algorithm "ECDSA"
	 * 
	 */
	public static final String JCA_EC = "EC";
	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withECDSA"
	 * 
	 */
	public static final String JCA_ECDSA = "ECDSA";
	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withRSA"
	 * 
	 */
	public static final String JCA_RSA = "RSA";

	/**
	 * The name is the public key's algorithm, such as "RSA" or "EC". This matches the constants
	 * the weak-algorithm check compares against.
	 */
	public SignatureAlgorithm(IX509PublicKeyCertificate x509Certificate) {
		super(x509Certificate.getPublicKey().getAlgorithm());
		this.keyBitSize = x509Certificate.getKeyBitSize();
	}

	/**
	 * Encodes algorithm name and key bit size.
	 * 
	 * @param name
	 *            The string representation of the algorithm name, if any (may be
	 *            <code>null</code>).
	 * @param keyBitSize
	 */
	public SignatureAlgorithm(String name, int keyBitSize) {
		super(name);
		this.keyBitSize = keyBitSize;
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}
}
