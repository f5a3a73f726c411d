package de.obvara.security.algorithm.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.algorithm.rsa.RsaTools;

import java.security.PublicKey;
import java.util.logging.Level;

/**
 * Methods for calculation on public key data.
 * 
 */
public class PpkTools {

	/**
	 * The length of the key in bits.
	 * 
	 * @param key
	 * 
	 * @return The length of the key in bits
	 */
	public static int getKeyBitSize(final PublicKey key) {
		final String keyType = key.getAlgorithm();
		if (isSignatureAlgorithmRSA(keyType)) {
			return RsaTools.getKeyBitSize(key);
		} else if (isSignatureAlgorithmECDSA(keyType)) {
			return EcTools.getKeyBitSize(key);
		}
		// Key types other than RSA, EC and ECDSA report -1.
		return -1;
	}

	/**
	 * The byte length of the key.
	 * 
	 * @param key
	 * @return The byte length of the key
	 */
	public static int getKeyByteSize(final PublicKey key) {
		// Rounds up to whole bytes, e.g. 521 bits give (521 + 7) / 8 = 66 bytes. An unknown key
		// type gives (-1 + 7) / 8 = 0.
		return (getKeyBitSize(key) + 7) / 8;
	}

	public static boolean isSignatureAlgorithmECDSA(String algorithm) {
		// the general EC key algorithm is accepted for ECDSA as well
		return "EC".equals(algorithm)
				|| "ECDSA".equals(algorithm);
	}

	public static boolean isSignatureAlgorithmRSA(String algorithm) {
		return "RSA".equals(algorithm);
	}

	/**
	 * Check a byte array signature based on the algorithm of the public key.
	 * 
	 * @param certificate
	 * @param signature
	 * @param message
	 * @return <code>true</code> if signature is valid
	 */
	public static boolean validate(final PublicKey certificate,
			byte[] signature, byte[] message) {
		try {
			final String keyType = certificate.getAlgorithm();

			if (isSignatureAlgorithmRSA(keyType)) {
				return RsaTools.validate(certificate, signature, message);
			}
			if (isSignatureAlgorithmECDSA(keyType)) {
				return EcdsaTools.validate(certificate, signature, message);
			}
			// An unknown key type reports false, the same as a failed check.
			return false;
		} catch (Exception e) {
			PACKAGE.Log.log(Level.FINEST,
					"Validation failed with message:" + e.getLocalizedMessage(),
					e);
			return false;
		}
	}

}
