package de.obvara.security.encoding;

import java.io.IOException;

/**
 * A padding / encoding scheme for raw RSA operations (e.g. PKCS#1 block type 1 or 2, ISO 9796).
 * The intended length is the length of the encoded block (the key's modulus length).
 */
public interface IEncoding {

	/**
	 * Remove the encoding from an encoded block.
	 */
	public byte[] decode(byte[] bytes) throws IOException;

	/**
	 * Encode the bytes into a block of the intended length.
	 */
	public byte[] encode(byte[] bytes) throws IOException;

	public int getIntendedLengthBytes();

	public String getName();

	/**
	 * <code>true</code> if encoded is a valid encoding of bytes.
	 */
	public boolean match(byte[] bytes, byte[] encoded) throws IOException;

	public void setIntendedLengthBits(int bits);

	public void setIntendedLengthBytes(int intendedLengthBytes);
}
