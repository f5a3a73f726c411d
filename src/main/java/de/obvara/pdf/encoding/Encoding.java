package de.obvara.pdf.encoding;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * The encoding of a font: maps characters to the codes shown in content streams.
 */
abstract public class Encoding {

	/**
	 * The codes of chars[offset..offset+length).
	 */
	public byte[] encode(char[] chars, int offset, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encode(out, chars, offset, length);
		return out.toByteArray();
	}

	/**
	 * Write the codes of chars[offset..offset+length) to out.
	 */
	public void encode(OutputStream out, char[] chars, int offset, int length) {
		try {
			for (int i = offset; i < offset + length; i++) {
				out.write(getEncoded(chars[i]));
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encode(String text) {
		char[] chars = text.toCharArray();
		return encode(chars, 0, chars.length);
	}

	/**
	 * The code bytes of c (the code of '?' or 0 if c cannot be encoded).
	 */
	abstract protected byte[] getEncoded(char c);

	/**
	 * The character of code, or -1.
	 */
	abstract public int getDecoded(int code);

	/**
	 * <code>true</code> if c has a code.
	 */
	abstract public boolean isEncodable(char c);

	/**
	 * <code>true</code> if all of chars[offset..offset+length) have codes.
	 */
	public boolean isEncodable(char[] chars, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			if (!isEncodable(chars[i])) {
				return false;
			}
		}
		return true;
	}
}
