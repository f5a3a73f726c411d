package de.obvara.tools.tlv.common;

/**
 * Reads TLV content as numbers.
 */
public class TlvTools {

	/**
	 * The content as signed big-endian number (two's complement), for example FF gives -1.
	 */
	static public int asInt(TlvElement element) {
		return asInt(element.getContent(), 0, element.getLength());
	}

	/**
	 * length bytes of data from offset as signed big-endian number; no bytes give 0.
	 */
	static public int asInt(byte[] data, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		int value = data[offset];
		for (int i = 1; i < length; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * The content as unsigned big-endian number, for example FF gives 255; no content gives 0.
	 */
	static public int asUnsignedInt(TlvElement element) {
		byte[] data = element.getContent();
		int value = 0;
		for (int i = 0; i < element.getLength(); i++) {
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	private TlvTools() {
	}
}
