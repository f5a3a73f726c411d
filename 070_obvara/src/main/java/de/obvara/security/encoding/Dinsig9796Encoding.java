/*
 * Wraps a message in a block of the intended length: 0x60, zero bytes, a 0x01 marker, eight random
 * bytes, the message and a final 0xbc. Decoding checks that layout and returns the message.
 */
package de.obvara.security.encoding;

import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Arrays;
import java.security.SecureRandom;

/**
 * A Dinsig9796 padding implementation.
 * 
 */
public class Dinsig9796Encoding extends AbstractEncoding {
	public static final String NAME = "Dinsig9796";

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		if (bytes.length < 11) {
			throw new IOException("invalid length");
		}
		if ((bytes[0] & 0xff) != 0x60) {
			throw new IOException("invalid leading");
		}
		if ((bytes[bytes.length - 1] & 0xff) != 0xbc) {
			throw new IOException("invalid trailer");
		}
		// skip all 0x00 bytes if any
		int i = 1;
		for (; i < bytes.length; i++) {
			if (bytes[i] != 0x00) {
				break;
			}
		}
		// The first non-zero byte after the header must be the 0x01 marker. Adding nine steps over
		// it and the eight random bytes, so for a 16-byte block holding a 4-byte message the
		// message starts at index 11 and ends before the trailer.
		if (i == bytes.length || bytes[i] != 0x01) {
			throw new IOException("invalid padding");
		}
		i += 9;
		if (i >= bytes.length) {
			throw new IOException("invalid format");
		}
		byte[] message = new byte[bytes.length - i - 1];
		System.arraycopy(bytes, i, message, 0, message.length);
		return message;

	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		byte[] encoded = new byte[getIntendedLengthBytes()];
		if (encoded.length < bytes.length + 11) {
			throw new IOException("message to long (" + bytes.length + ")");
		}
		encoded[0] = 0x60;
		// The 10 covers the marker, the eight random bytes and the trailer; with 16 bytes and a
		// 4-byte message start is 2, so index 1 is the only zero byte.
		int start = encoded.length - bytes.length - 10;
		for (int i = 1; i < start; i++) {
			encoded[i] = 0;
		}
		encoded[start] = 0x01;
		SecureRandom r256 = new SecureRandom();
		byte[] hash = new byte[8];
		r256.nextBytes(hash);
		System.arraycopy(hash, 0, encoded, start + 1, hash.length);
		System.arraycopy(bytes, 0, encoded, start + 9, bytes.length);
		encoded[encoded.length - 1] = (byte) 0xbc;
		return encoded;
	}

	@Override
	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		// Raw equality is tried first. Only when the lengths differ are the bytes read as a digest
		// structure through DigestEnvironment, and its digest value is compared with the decoded
		// bytes; any failure while doing so counts as no match.
		byte[] decoded = decode(encoded);
		if (bytes.length == decoded.length) {
			return Arrays.equals(bytes, decoded);
		}
		try {
			IDigest digest = DigestEnvironment.get().decode(bytes);
			byte[] digestBytes = digest.getBytes();
			if (digestBytes.length != decoded.length) {
				return false;
			}
			return Arrays.equals(digestBytes, decoded);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

}
