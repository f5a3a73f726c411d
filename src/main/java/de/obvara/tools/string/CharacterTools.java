package de.obvara.tools.string;

/**
 * Tools for characters; bytes and characters are mapped one to one (ISO 8859-1).
 */
public class CharacterTools {

	/**
	 * One byte per character (the low 8 bits); null gives null.
	 */
	static public byte[] toByteArray(char[] chars) {
		if (chars == null) {
			return null;
		}
		byte[] result = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			result[i] = (byte) chars[i];
		}
		return result;
	}

	/**
	 * One character per byte; null gives null.
	 */
	static public char[] toCharArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] result = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = (char) (bytes[i] & 0xFF);
		}
		return result;
	}

	private CharacterTools() {
	}
}
