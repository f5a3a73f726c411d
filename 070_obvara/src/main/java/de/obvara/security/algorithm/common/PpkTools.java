package de.obvara.security.algorithm.common;

import de.obvara.security.algorithm.ecdsa.EcdsaTools;
import de.obvara.security.algorithm.rsa.RsaTools;

import java.security.PublicKey;
import java.util.logging.Level;

/**
 * A toolbox for working with public key algorithms.
 * 
 */
public class PpkTools {

	/**
	 * Check if the signature matches the data.
	 * 
	 * @param key
	 *            The validation key.
	 * @param signature
	 *            The signature data.
	 * @param data
	 *            The data to validate.
	 * @return {@code true} iff the signature and data match.
	 */
	public static boolean validate(PublicKey key, byte[] signature,
			byte[] data) {
		try {
			String keyAlgorithm = key.getAlgorithm();
			if ("RSA".equals(keyAlgorithm)) {
				return RsaTools.validate(key, signature, data);
			} else if ("EC".equals(keyAlgorithm)
					|| "ECDSA".equals(keyAlgorithm)) {
				return EcdsaTools.validate(key, signature, data);
			}
		} catch (Exception e) {
			PACKAGE.Log.log(Level.FINEST,
					"Validation failed with message:" + e.getLocalizedMessage(),
					e);
		}
		// unknown algorithms and all exceptions result in "not validated"
		return false;
	}

}
