/*
 * Derives a 128-bit AES key as the first 16 of the 20 SHA-1 digest bytes. The digest covers the
 * secret, the additional data when non-null, and the 4-byte method id. The result has no parity
 * adjustment.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class KeyDerivationFunctionAES128 extends KeyDerivationFunction {

	@Override
	public byte[] deriveKey(byte[] secret, byte[] additional, int method)
			throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(secret);
		if (additional != null) {
			md.update(additional);
		}
		// The method id is hashed last, so the KDF_ENC, KDF_MAC and KDF_PI keys from one secret
		// differ only in this trailing input.
		md.update(ByteArrayTools.toBigEndianArray(method, 4));
		byte[] digest = md.digest();
		byte[] result = new byte[16]; // first 128bits of hash
		System.arraycopy(digest, 0, result, 0, result.length);
		return result;
	}
}
