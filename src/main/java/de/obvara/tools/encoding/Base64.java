package de.obvara.tools.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 2045 alphabet) encoding and decoding.
 */
public class Base64 {

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are ignored.
	 * Null gives null.
	 * 
	 * @throws IllegalArgumentException
	 *             if the text is no valid Base64.
	 */
	static public byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * The Base64 encoding (one line, with padding) as ASCII bytes; null gives null.
	 */
	static public byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(data).getBytes(StandardCharsets.US_ASCII);
	}

	private Base64() {
	}
}
