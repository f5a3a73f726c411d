/*
 * Derives a 16-byte triple-DES key. It hashes the secret, the additional data when non-null, and
 * the 4-byte method id with SHA-1, keeps the first 16 bytes, and then forces every byte to odd
 * parity.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class KeyDerivationFunction3DES112 extends KeyDerivationFunction {

	protected void adjustParity(byte[] key) {
		for (int i = 0; i < key.length; i++) {
			// For a negative byte, sign extension adds 24 set bits, which leaves the parity
			// unchanged. For example, 0x03 has two set bits, so its low bit flips and it becomes
			// 0x02.
			int count = Integer.bitCount(key[i]);
			if ((count & 1) == 0) {
				key[i] ^= (byte) 1;
			}
		}
	}

	@Override
	public byte[] deriveKey(byte[] secret, byte[] additional, int method)
			throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(secret);
		if (additional != null) {
			md.update(additional);
		}
		md.update(ByteArrayTools.toBigEndianArray(method, 4));
		byte[] digest = md.digest();
		byte[] result = new byte[16]; // first 128bits of hash
		System.arraycopy(digest, 0, result, 0, result.length);
		adjustParity(result);
		return result;
	}
}
