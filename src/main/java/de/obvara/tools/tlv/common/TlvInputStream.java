package de.obvara.tools.tlv.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads BER-TLV elements one after the other from a stream.
 */
public class TlvInputStream extends FilterInputStream {

	public TlvInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * Creates the element read; subclasses create their own element type.
	 */
	protected TlvElement createElement(int identifier, byte[] content) {
		return new TlvElement(identifier, content);
	}

	/**
	 * Reads the next element.
	 * 
	 * @return The element, or null at the end of the input.
	 * @throws IOException
	 *             if the input ends inside an element or the element cannot be read (indefinite
	 *             length, tag or length of more than four bytes).
	 */
	public TlvElement readElement() throws IOException {
		int b = read();
		if (b == -1) {
			return null;
		}
		int tag = b;
		if ((b & 0x1F) == 0x1F) {
			// subsequent tag bytes, the last one without bit 8
			int count = 1;
			do {
				b = readByte();
				if (++count > 4) {
					throw new IOException("tag longer than 4 bytes");
				}
				tag = (tag << 8) | b;
			} while ((b & 0x80) != 0);
		}
		int length = readByte();
		if (length == 0x80) {
			throw new IOException("indefinite length not supported");
		}
		if ((length & 0x80) != 0) {
			int count = length & 0x7F;
			if (count > 4) {
				throw new IOException("length of " + count + " bytes not supported");
			}
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | readByte();
			}
			if (length < 0) {
				throw new IOException("length too large");
			}
		}
		byte[] content = new byte[length];
		int offset = 0;
		while (offset < length) {
			int n = read(content, offset, length - offset);
			if (n == -1) {
				throw new IOException("unexpected end of input (content)");
			}
			offset += n;
		}
		return createElement(tag, content);
	}

	private int readByte() throws IOException {
		int b = read();
		if (b == -1) {
			throw new IOException("unexpected end of input");
		}
		return b;
	}
}
