/*
 * Builds and parses ISO 9796-2 style blocks with a hash just before a 0xbc trailer and all or part
 * of a recoverable message at the front. Encoding uses the recoverable message set beforehand and
 * records whether it fit. Decoding returns the hash and replaces the recoverable message and the
 * complete-recovery flag, which callers then read through the getters. The hash length must be
 * known before decoding; it is set directly, from a digest name or OID, or by match.
 */
package de.obvara.security.encoding;

import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Arrays;

public class ISO9796p2s1Encoding extends AbstractEncoding {

	public static final String NAME = "ISO9796p2s1";

	/**
	 * -1 means unknown; decoding refuses to run until a positive length is set.
	 */
	private int hashLength = -1;
	private byte[] recoverableMessage = new byte[] {};
	private boolean completeRecovery = false;

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		if (bytes.length < 2 + getHashLength()) {
			throw new IOException("message too short");
		}
		if ((bytes[bytes.length - 1] & 0xff) != 0xbc) {
			throw new IOException("invalid trailer");
		}
		if (getHashLength() <= 0) {
			throw new IllegalStateException("hash value length unknown.");
		}
		byte[] digest = new byte[getHashLength()];
		// start is the index of the first hash byte; everything between the header and start is
		// message or filler.
		int start = bytes.length - 1 - getHashLength();
		System.arraycopy(bytes, start, digest, 0, getHashLength());
		// A low nibble of 0xa means no filler: 0x4a carries the whole recoverable message, 0x6a
		// only its leading part.
		if ((bytes[0] & 0xf) == 0xa) {
			recoverableMessage = new byte[start - 1];
			System.arraycopy(bytes, 1, recoverableMessage, 0,
					recoverableMessage.length);
			int prefix = bytes[0] & 0xf0;
			if (prefix == 0x40) {
				completeRecovery = true;
			} else if (prefix == 0x60) {
				completeRecovery = false;
			} else {
				throw new IOException("invalid header");
			}
		} else if (bytes[0] == 0x4b) {
			completeRecovery = true;
			int i = 1;
			while (i < bytes.length && (0xff & bytes[i]) == 0xbb) {
				i++;
			}
			if (i == bytes.length) {
				throw new IOException("invalid padding");
			}
			if ((0xff & bytes[i++]) != 0xba) {
				throw new IOException("invalid padding");
			}
			if (i > start) {
				throw new IOException("invalid padding");
			}
			recoverableMessage = new byte[start - i];
			System.arraycopy(bytes, i, recoverableMessage, 0,
					recoverableMessage.length);
		} else {
			throw new IOException("invalid header");
		}
		return digest;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		byte[] encoded = new byte[getIntendedLengthBytes()];
		// padding counts the bytes between the header byte and the hash, which hold the filler and
		// the recoverable message.
		int padding = getIntendedLengthBytes() - 2 - bytes.length;
		if (padding < 0) {
			throw new IOException("message to long (" + bytes.length + ")");
		}
		if (getRecoverableMessage().length > padding) {
			completeRecovery = false;
			encoded[0] = 0x6a;
			System.arraycopy(getRecoverableMessage(), 0, encoded, 1, padding);
		} else {
			completeRecovery = true;
			int p = 0;
			if (getRecoverableMessage().length == padding) {
				encoded[p++] = 0x4a;
			} else {
				encoded[p++] = 0x4b;
				int len = padding - getRecoverableMessage().length;
				// With 32 bytes, a 20-byte hash and a 4-byte message, padding is 10, giving 0x4b,
				// five 0xbb, 0xba, the message at 7 to 10, the hash at 11 to 30 and 0xbc at 31.
				for (int i = 0; i < len - 1; i++) {
					encoded[p++] = (byte) 0xbb;
				}
				encoded[p++] = (byte) 0xba;
			}
			System.arraycopy(getRecoverableMessage(), 0, encoded, p,
					getRecoverableMessage().length);
		}
		System.arraycopy(bytes, 0, encoded, padding + 1, bytes.length);
		encoded[encoded.length - 1] = (byte) 0xbc;
		return encoded;
	}

	@Override
	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		byte[] digestBytes = null;
		try {
			// Parsing the bytes as a digest sets the hash length before decode needs it. A parse
			// failure is dropped, and decode then throws IllegalStateException if no length was
			// set earlier.
			IDigest digest = DigestEnvironment.get().decode(bytes);
			digestBytes = digest.getBytes();
			setDigestAlgorithmName(digest.getAlgorithmName());
		} catch (Exception e) {
			// nop
		}
		byte[] decoded = decode(encoded);
		if (bytes.length == decoded.length) {
			return Arrays.equals(bytes, decoded);
		}
		if (digestBytes != null && digestBytes.length == decoded.length) {
			return Arrays.equals(digestBytes, decoded);
		}
		return false;
	}

	public int getHashLength() {
		return hashLength;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

	public byte[] getRecoverableMessage() {
		return recoverableMessage;
	}

	public boolean isCompleteRecovery() {
		return completeRecovery;
	}

	public void setDigestAlgorithmName(String digestName) {
		setHashLength(OIDTools.getDigestByteSize(OIDTools
				.getDigestAlgorithmOID(digestName)));
	}

	public void setDigestAlgorithmOid(String digestOid) {
		setHashLength(OIDTools.getDigestByteSize(digestOid));
	}

	public void setHashLength(int hashLength) {
		this.hashLength = hashLength;
	}

	public void setRecoverableMessage(byte[] recoverableMessage) {
		if (recoverableMessage == null) {
			recoverableMessage = new byte[] {};
		}
		this.recoverableMessage = recoverableMessage;
	}

}
