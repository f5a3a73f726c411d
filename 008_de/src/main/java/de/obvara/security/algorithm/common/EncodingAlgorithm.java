package de.obvara.security.algorithm.common;

/**
 * Descriptor for an encoding scheme, named by one of the JCA constants below or by any other
 * string.
 */
public class EncodingAlgorithm extends Algorithm {

	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withRSA" for the standard
	 * PKCS#1 version 1.5 (type 1).
	 * 
	 */
	public static final String JCA_PKCS1Type1 = "PKCS1Type1";
	/**
	 * Corresponds to the standard PKCS#1 version 1.5 (type 2).
	 * 
	 */
	public static final String JCA_PKCS1Type2 = "PKCS1Type2";
	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withRSA" for the standard
	 * ISO 9796 version 2 (scheme 1)
	 * 
	 */
	public static final String JCA_ISO9796_2_S1 = "ISO9796-2-S1";
	public static final String JCA_X509 = "X509";

	public static final EncodingAlgorithm ALG_OAEP = new EncodingAlgorithm("OAEP"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PKCS1 = new EncodingAlgorithm("PKCS1"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PLAIN = new EncodingAlgorithm("PLAIN"); //$NON-NLS-1$

	public static final EncodingAlgorithm ALG_PSS = new EncodingAlgorithm("PSS"); //$NON-NLS-1$

	public EncodingAlgorithm(String name) {
		super(name, null, null);
	}

}
