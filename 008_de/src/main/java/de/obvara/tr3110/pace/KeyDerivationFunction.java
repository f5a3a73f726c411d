package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;

/**
 * key = hash(secret || additional || method as 4-byte big-endian), so KDF_ENC appends 00 00 00 01.
 * Subclasses choose the hash and the length kept.
 */
abstract public class KeyDerivationFunction {
	/**
	 * Method id of KDFEnc.
	 */
	public final static int KDF_ENC = 1;
	/**
	 * Method id of KDFMac.
	 */
	public final static int KDF_MAC = 2;
	/**
	 * Method id of KDFPi.
	 */
	public final static int KDF_PI = 3;

	/**
	 * @param secret
	 *            Needed secret
	 * @param additional
	 *            additional data used, may be null
	 * @param method
	 *            Key derivation function method.
	 * @return The generated secret key.
	 * @throws GeneralSecurityException
	 */
	public abstract byte[] deriveKey(byte[] secret, byte[] additional, int method)
			throws GeneralSecurityException;

}
