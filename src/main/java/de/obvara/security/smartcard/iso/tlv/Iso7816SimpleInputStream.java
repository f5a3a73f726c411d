/*
 * Reads one SIMPLE-TLV object per readElement call from the wrapped stream. Returns null when the
 * input ends between objects and throws IOException when it ends inside one.
 */
package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SIMPLE-TLV data objects ({@link Iso7816SimpleElement}). Tag bytes 00 and FF are
 * not valid tags and are skipped as padding.
 */
public class Iso7816SimpleInputStream extends TlvInputStream {

	public Iso7816SimpleInputStream(byte[] buffer, int offset, int length) {
		this(new ByteArrayInputStream(buffer, offset, length));
	}

	public Iso7816SimpleInputStream(InputStream stream) {
		super(stream);
	}

	@Override
	public TlvElement readElement() throws IOException {
		int tag;
		// Skipping 00 and FF bytes ignores padding around objects; input holding only padding
		// returns null.
		do {
			tag = read();
		} while (tag == 0x00 || tag == 0xFF);
		if (tag == -1) {
			return null;
		}
		int length = read();
		// Length byte FF means two more bytes follow, big-endian: FF 01 2C gives 300.
		if (length == 0xFF) {
			int hi = read();
			int lo = read();
			if (hi == -1 || lo == -1) {
				throw new IOException("unexpected end of input (length missing)");
			}
			length = (hi << 8) | lo;
		} else if (length == -1) {
			throw new IOException("unexpected end of input (length missing)");
		}
		// readNBytes returns fewer bytes only at end of stream, which this check turns into an
		// error.
		byte[] data = readNBytes(length);
		if (data.length != length) {
			throw new IOException("unexpected end of input (data missing)");
		}
		return new Iso7816SimpleElement(tag, data);
	}

}
