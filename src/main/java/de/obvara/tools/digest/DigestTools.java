package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Static helpers for hashing with named algorithms, on top of {@link DigestEnvironment}.
 */
public class DigestTools {

	static private final int BUFFER_SIZE_MIN = 4096;

	static private final int BUFFER_SIZE_MAX = 65536;

	/**
	 * Creates a digest from its encoded forms: an {@link IDigest} is returned as is, a byte[] is
	 * read as DER DigestInfo and a String as Base64 of a DER DigestInfo. null gives null.
	 */
	static public IDigest createDigest(Object value) throws IOException {
		if (value == null) {
			return null;
		}
		if (value instanceof IDigest) {
			return (IDigest) value;
		}
		if (value instanceof byte[]) {
			return createDigest((byte[]) value);
		}
		if (value instanceof String) {
			byte[] encoded;
			try {
				encoded = Base64.getMimeDecoder().decode(((String) value).trim());
			} catch (IllegalArgumentException e) {
				throw new IOException("digest is not Base64: " + e.getMessage(), e);
			}
			return createDigest(encoded);
		}
		throw new IOException("cannot create a digest from " + value.getClass().getName());
	}

	/**
	 * Creates a digest from a DER DigestInfo.
	 */
	static public IDigest createDigest(byte[] encoded) throws IOException {
		return DigestEnvironment.get().decode(encoded);
	}

	/**
	 * Creates a digest of the given value.
	 */
	static public IDigest createDigest(String algorithmName, byte[] value) {
		return DigestEnvironment.get().createDigest(algorithmName, value);
	}

	static public IDigester createDigester(String algorithmName) throws NoSuchAlgorithmException {
		return DigestEnvironment.get().createDigester(algorithmName);
	}

	/**
	 * A SHA-1 digester; every Java platform has SHA-1.
	 */
	static public IDigester createDigesterSHA1() {
		try {
			return createDigester("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes a DER DigestInfo.
	 */
	static public IDigest decode(byte[] encoded) throws IOException {
		return DigestEnvironment.get().decode(encoded);
	}

	/**
	 * Digests the remaining bytes of in; the stream is not closed.
	 */
	static public IDigest digest(IDigester digester, InputStream in) throws IOException {
		return digest(digester, in, BUFFER_SIZE_MAX);
	}

	/**
	 * Digests the remaining bytes of in, reading bufferSize bytes at a time; the stream is not
	 * closed.
	 */
	static public IDigest digest(IDigester digester, InputStream in, int bufferSize)
			throws IOException {
		byte[] buffer = new byte[Math.max(1, bufferSize)];
		int count;
		while ((count = in.read(buffer)) != -1) {
			digester.update(buffer, 0, count);
		}
		return digester.digestFinal();
	}

	/**
	 * A read buffer size for data of the given length: the length itself within 4 KB and 64 KB; an
	 * unknown (negative) length gives 64 KB.
	 */
	static public int suggestBufferSize(long length) {
		if (length < 0 || length > BUFFER_SIZE_MAX) {
			return BUFFER_SIZE_MAX;
		}
		return (int) Math.max(BUFFER_SIZE_MIN, length);
	}

	private DigestTools() {
	}
}
