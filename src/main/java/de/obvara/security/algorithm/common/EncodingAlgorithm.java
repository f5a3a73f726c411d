package de.obvara.security.algorithm.common;

/**
 * How a signature value is encoded: RSA PKCS#1 v1.5, RSASSA-PSS, RSAES-OAEP, or plain (e.g. the
 * DER (r,s) of ECDSA).
 */
public class EncodingAlgorithm extends Algorithm {

	public static final EncodingAlgorithm ALG_OAEP = new EncodingAlgorithm("OAEP"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PKCS1 = new EncodingAlgorithm("PKCS1"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PLAIN = new EncodingAlgorithm("PLAIN"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PSS = new EncodingAlgorithm("PSS"); //$NON-NLS-1$

	public EncodingAlgorithm(String name) {
		super(name, null, null);
	}
}
