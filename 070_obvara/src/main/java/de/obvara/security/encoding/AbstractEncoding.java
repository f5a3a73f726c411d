/*
 * Gives byte padding schemes a shared frame: the public final encode, decode and match reject null
 * arrays with a NullPointerException and then call protected basic hooks that subclasses override.
 * The base encode and decode hooks throw an IOException. Matching by default decodes the encoded
 * form and compares it with the given bytes. Subclasses size their output from the intended
 * length, which is 0 until set.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

public abstract class AbstractEncoding implements IEncoding {

	private int intendedLengthBytes;

	public AbstractEncoding() {
		super();
	}

	protected byte[] basicDecode(byte[] bytes) throws IOException {
		throw new IOException("not implemented");
	}

	protected byte[] basicEncode(byte[] bytes) throws IOException {
		throw new IOException("not implemented");
	}

	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		byte[] decoded = decode(encoded);
		if (bytes.length == decoded.length) {
			return Arrays.equals(bytes, decoded);
		}
		return false;
	}

	final public byte[] decode(byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		return basicDecode(bytes);
	}

	final public byte[] encode(byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		return basicEncode(bytes);
	}

	public int getIntendedLengthBytes() {
		return intendedLengthBytes;
	}

	final public boolean match(byte[] bytes, byte[] encoded) throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		if (encoded == null) {
			throw new NullPointerException("encoded can't be null");
		}
		return basicMatch(bytes, encoded);
	}

	public void setIntendedLengthBits(int bits) {
		// Rounds up to whole bytes, so 1024 bits give 128 bytes and 1025 bits give 129.
		setIntendedLengthBytes((bits + 7) / 8);
	}

	public void setIntendedLengthBytes(int intendedLengthBytes) {
		this.intendedLengthBytes = intendedLengthBytes;
	}

}
