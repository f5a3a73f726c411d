package de.obvara.tools.tlv.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A BER-TLV data object (ISO/IEC 7816-4): a tag, the length and the content bytes. The tag is
 * held as int of its encoded bytes, for example 0x9F8101 or 0x7F49. The content of a constructed
 * element (a template) is read as a {@link TlvTemplate} of further elements.
 */
public class TlvElement {

	/**
	 * The BER encoding of length: one byte up to 127, else 0x81..0x84 followed by the length
	 * bytes.
	 */
	static byte[] encodeLength(int length) {
		if (length < 0) {
			throw new IllegalArgumentException("negative length " + length);
		}
		if (length < 0x80) {
			return new byte[] { (byte) length };
		}
		int count = 1;
		while (count < 4 && (length >>> (8 * count)) != 0) {
			count++;
		}
		byte[] result = new byte[count + 1];
		result[0] = (byte) (0x80 | count);
		for (int i = 0; i < count; i++) {
			result[count - i] = (byte) (length >>> (8 * i));
		}
		return result;
	}

	/**
	 * The tag bytes: the identifier's bytes without leading zero bytes (at least one byte).
	 */
	static byte[] encodeTag(int identifier) {
		int count = 1;
		while (count < 4 && (identifier >>> (8 * count)) != 0) {
			count++;
		}
		byte[] result = new byte[count];
		for (int i = 0; i < count; i++) {
			result[count - 1 - i] = (byte) (identifier >>> (8 * i));
		}
		return result;
	}

	private final byte[] content;

	private final int identifier;

	private TlvTemplate template;

	/**
	 * @param identifier
	 *            The tag as int of its bytes.
	 * @param content
	 *            The content (value) bytes; null stands for no content.
	 */
	public TlvElement(int identifier, byte[] content) {
		super();
		this.identifier = identifier;
		this.content = content == null ? new byte[0] : content;
	}

	/**
	 * The input stream that reads the elements inside the content; subclasses with another
	 * encoding of nested elements supply theirs.
	 */
	protected TlvInputStream createInputStream(byte[] data) {
		return new TlvInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * The content bytes (not a copy).
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * The content byte at index.
	 */
	public byte getContentAt(int index) {
		return content[index];
	}

	/**
	 * The complete encoding: tag, length and content.
	 */
	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 8);
		out.writeBytes(encodeTag(identifier));
		out.writeBytes(encodeLength(content.length));
		out.writeBytes(content);
		return out.toByteArray();
	}

	/**
	 * The tag as int of its bytes.
	 */
	public int getIdentifier() {
		return identifier;
	}

	/**
	 * The length of the content.
	 */
	public int getLength() {
		return content.length;
	}

	/**
	 * The elements inside the content, read on first use.
	 * 
	 * @throws IllegalArgumentException
	 *             if the content is not a sequence of TLV elements.
	 */
	public synchronized TlvTemplate getTemplate() {
		if (template == null) {
			template = new TlvTemplate(createInputStream(content));
		}
		return template;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(identifier)).append('[').append(content.length).append("]:");
		for (byte b : content) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
