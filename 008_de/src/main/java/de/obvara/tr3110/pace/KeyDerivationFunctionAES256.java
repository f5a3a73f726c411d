/*
 * Derives a 256-bit AES key as the whole 32-byte SHA-256 digest of the secret, the additional data
 * when non-null, and the 4-byte method id. The digest is not truncated.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class KeyDerivationFunctionAES256 extends KeyDerivationFunction {

	@Override
	public byte[] deriveKey(byte[] secret, byte[] additional, int method)
			throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(secret);
		if (additional != null) {
			md.update(additional);
		}
		md.update(ByteArrayTools.toBigEndianArray(method, 4));
		// full 256 bits of hash
		return md.digest();
	}

}
