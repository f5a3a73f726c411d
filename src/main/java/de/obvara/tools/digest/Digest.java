/*
 * Holds a digest value with its algorithm name, copying the bytes in and out. equals compares
 * canonical names, so "SHA256" and "SHA-256" with the same bytes are equal. hashCode therefore
 * uses only the bytes.
 */
package de.obvara.tools.digest;

import java.io.IOException;
import java.util.Arrays;

/**
 * A digest value with its algorithm name.
 */
class Digest implements IDigest {

	private final String algorithmName;

	private final byte[] bytes;

	Digest(String algorithmName, byte[] bytes) {
		this.algorithmName = algorithmName;
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IDigest)) {
			return false;
		}
		IDigest other = (IDigest) obj;
		// canonicalName returns unknown names unchanged, so such names must match exactly.
		String otherName = DigestEnvironment.canonicalName(other.getAlgorithmName());
		String myName = DigestEnvironment.canonicalName(algorithmName);
		return (myName == null ? otherName == null : myName.equals(otherName))
				&& Arrays.equals(bytes, other.getBytes());
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// Throws IOException when the algorithm name has no known OID.
		return DigestEnvironment.get().encode(this);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(algorithmName).append(':');
		for (byte b : bytes) {
			// Masking gives 0 to 255, so byte -1 prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
