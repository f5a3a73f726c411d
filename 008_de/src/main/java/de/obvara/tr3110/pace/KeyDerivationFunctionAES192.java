/*
 * Derives a 192-bit AES key by hashing the secret, the additional data when non-null, and the
 * 4-byte method id with SHA-256. It keeps the leftmost 24 of the 32 digest bytes.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class KeyDerivationFunctionAES192 extends KeyDerivationFunction {

	@Override
	public byte[] deriveKey(byte[] secret, byte[] additional, int method)
			throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(secret);
		if (additional != null) {
			md.update(additional);
		}
		md.update(ByteArrayTools.toBigEndianArray(method, 4));
		byte[] digest = md.digest();
		byte[] result = new byte[24]; // first 192 leftmost bits of hash
		System.arraycopy(digest, 0, result, 0, result.length);
		return result;
	}

}
