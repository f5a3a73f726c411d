/*
 * Dispatches public-key operations on the key's algorithm name: "RSA" keys go to the RSA helpers,
 * and "EC" or "ECDSA" keys go to the elliptic-curve helpers.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.tools.yalf.api.Level;

import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class PpkTools {

	public static int getExpectedSignatureSize(PublicKey pKey) {
		if (isSignatureAlgorithmRSA(pKey.getAlgorithm())) {
			return RsaTools.getExpectedSignatureSize(pKey);
		}
		// Every non-RSA key takes this path, not only EC keys.
		return EcdsaTools.getExpectedSignatureSize(pKey) + 2;
	}

	public static int getKeyBitSize(PublicKey key) {
		String algo = key.getAlgorithm();
		if (isSignatureAlgorithmRSA(algo)) {
			return RsaTools.getKeyBitSize(key);
		}
		if (isSignatureAlgorithmECDSA(algo)) {
			return EcTools.getKeyBitSize(key);
		}
		// -1 marks a key algorithm that is neither RSA nor EC.
		return -1;
	}

	public static int getKeyByteSize(PublicKey publicKey) {
		// Rounds up to whole bytes: 256 bits give 32, 521 bits give 66, and the -1 marker gives 0.
		return (getKeyBitSize(publicKey) + 7) / 8;
	}

	public static boolean isSignatureAlgorithmECDSA(String algorithmName) {
		return "EC".equals(algorithmName) || "ECDSA".equals(algorithmName);
	}

	public static boolean isSignatureAlgorithmRSA(String algorithmName) {
		return "RSA".equals(algorithmName);
	}

	static public boolean validate(byte[] signature, PublicKey key,
			AlgorithmParameterSpec params, byte[] message) {
		try {
			String algo = key.getAlgorithm();
			if (isSignatureAlgorithmRSA(algo)) {
				return RsaTools.validate(signature, key, params, message);
			}
			if (isSignatureAlgorithmECDSA(algo)) {
				return EcdsaTools.validate(signature, key, params, message);
			}
			// Unsupported key types and any exception during checking both return false;
			// exceptions are logged at TRACE only.
			return false;
		} catch (Exception e) {
			PACKAGE.Log.log(Level.TRACE, "Validation failed with message:"
					+ e.getLocalizedMessage(), e);
			return false;
		}
	}
}
