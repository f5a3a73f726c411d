package de.obvara.tools.hex;

/**
 * Tools for hexadecimal text.
 */
public class HexTools {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	/**
	 * The bytes as hex text (upper case, two digits per byte); null gives null.
	 */
	static public String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return bytesToHexString(bytes, 0, bytes.length, false);
	}

	/**
	 * <code>length</code> bytes from <code>offset</code> as hex text. <code>formatted</code>
	 * separates the bytes by a space and starts a new line after 16 bytes.
	 */
	static public String bytesToHexString(byte[] bytes, int offset, int length, boolean formatted) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(length * 3);
		for (int i = 0; i < length; i++) {
			if (formatted && i > 0) {
				sb.append(i % 16 == 0 ? '\n' : ' ');
			}
			int b = bytes[offset + i] & 0xFF;
			sb.append(DIGITS[b >> 4]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * The bytes of hex text (either case; white space is ignored); null gives null.
	 * 
	 * @throws IllegalArgumentException
	 *             if the text is no hex or has an odd number of digits.
	 */
	static public byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder(hex.length());
		for (int i = 0; i < hex.length(); i++) {
			char c = hex.charAt(i);
			if (!Character.isWhitespace(c)) {
				digits.append(c);
			}
		}
		if (digits.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits: " + hex); //$NON-NLS-1$
		}
		byte[] result = new byte[digits.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(digits.charAt(2 * i), 16);
			int low = Character.digit(digits.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex string: " + hex); //$NON-NLS-1$
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * The value of hex text ("ff" gives 255).
	 * 
	 * @throws NumberFormatException
	 *             if the text is no hex number.
	 */
	static public int hexStringToInt(String hex) {
		return Integer.parseInt(hex.trim(), 16);
	}

	private HexTools() {
	}
}
