/*
 * Parses ISO 7816 BER-TLV elements from a byte stream, one element per readElement call. Each call
 * skips filler bytes, decodes a tag and a length, and then reads exactly that many value bytes
 * into an Iso7816BerElement. The ignoreFF flag decides whether 0xFF counts as filler.
 */
package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Iso7816BerInputStream extends TlvInputStream {
	/**
	 * Defaults to true, so 0xFF bytes between elements are skipped like 0x00 unless
	 * setIgnoreFF(false) is called first.
	 */
	private boolean ignoreFF = true;

	public Iso7816BerInputStream(byte[] buffer, int offset, int length) {
		this(new ByteArrayInputStream(buffer, offset, length));
	}

	public Iso7816BerInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * @return Returns the ignoreFF.
	 */
	public boolean isIgnoreFF() {
		return ignoreFF;
	}

	@Override
	public TlvElement readElement() throws IOException {
		int firstByte;
		// If input ends while skipping filler, read gives -1, which ends this loop, and null is
		// returned to mark a clean end of input.
		do {
			firstByte = read();
		} while (firstByte == 0x00 || (firstByte == 0xFF && isIgnoreFF()));
		if (firstByte == -1) {
			return null;
		}
		int tag = firstByte;
		// Low five bits all set mean a multi-byte tag: each following byte with the high bit set
		// continues the tag, and the first one without it ends the tag, so 9F 1A gives tag 0x9F1A.
		if ((firstByte & 0x1F) == 0x1F) {
			firstByte = read();
			if (firstByte == -1) {
				throw new IOException("unexpected ind of input");
			}
			while ((firstByte & 0x80) != 0) {
				tag = (tag << 8) + firstByte;
				firstByte = read();
				if (firstByte == -1) {
					throw new IOException("unexpected ind of input");
				}
			}
			tag = (tag << 8) + firstByte;
		}
		// length
		firstByte = read();
		if (firstByte == -1) {
			throw new IOException("unexpected end of input (length missing)");
		}
		int length = firstByte;
		// Long form: the low seven bits count the big-endian length bytes that follow (at most
		// three), so 82 01 00 gives a length of 256.
		if ((length & 0x80) != 0) {
			int count = length & 0x7F;
			if (count > 3) {
				throw new IOException("length not supported");
			}
			length = 0;
			while (count > 0) {
				length <<= 8;
				firstByte = read();
				if (firstByte == -1) {
					throw new IOException("unexpected end of input (length incomplete)");
				} else {
					count -= 1;
					length += firstByte;
				}
			}
		}
		byte[] data = new byte[length];
		int offset = 0;
		// read may return fewer bytes than asked for; a -1 leaves length above zero, which raises
		// the exception below.
		while (length > 0) {
			int value = read(data, offset, length);
			if (value == -1) {
				break;
			}
			offset += value;
			length -= value;
		}
		if (length != 0) {
			throw new IOException("unexpected end of input (data missing)");
		}
		return new Iso7816BerElement(tag, data);
	}

	/**
	 * @param ignoreFF
	 *            The ignoreFF to set.
	 */
	public void setIgnoreFF(boolean ignoreFF) {
		this.ignoreFF = ignoreFF;
	}
}
