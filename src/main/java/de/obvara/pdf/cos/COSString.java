/*
 * Holds a PDF string as raw bytes plus a flag saying whether it is written in hex form. The text
 * factories choose the byte encoding, and stringValue reverses it by looking for a leading byte
 * order mark. Equality and hashing use only the bytes.
 */
package de.obvara.pdf.cos;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A PDF string. Text is encoded as PDFDocEncoding (Latin-1 here) when it fits, else as UTF-16BE
 * with byte order mark; {@link #stringValue()} decodes both.
 */
public class COSString extends COSPrimitiveObject {

	static public COSString create(byte[] bytes) {
		return new COSString(bytes, false);
	}

	/**
	 * For example, "é" becomes the single byte E9, while "€" (U+20AC) becomes FE FF 20 AC.
	 */
	static public COSString create(String text) {
		return new COSString(encode(text), false);
	}

	/**
	 * text in the charset named (e.g. "UTF-16BE", which gets a byte order mark).
	 */
	static public COSString create(String text, String charsetName) {
		// Only UTF-16BE gets the FE FF prefix; for other charsets the encoded bytes are stored as
		// they are.
		java.nio.charset.Charset charset = java.nio.charset.Charset.forName(charsetName);
		byte[] encoded = text.getBytes(charset);
		if (charset.equals(StandardCharsets.UTF_16BE)) {
			byte[] result = new byte[encoded.length + 2];
			result[0] = (byte) 0xfe;
			result[1] = (byte) 0xff;
			System.arraycopy(encoded, 0, result, 2, encoded.length);
			encoded = result;
		}
		return new COSString(encoded, false);
	}

	static public COSString createHex(byte[] bytes) {
		return new COSString(bytes, true);
	}

	static protected byte[] encode(String text) {
		for (int i = 0; i < text.length(); i++) {
			// A single character above 0xff switches the whole string to UTF-16BE, since Latin-1
			// cannot hold it.
			if (text.charAt(i) > 0xff) {
				byte[] utf16 = text.getBytes(StandardCharsets.UTF_16BE);
				byte[] result = new byte[utf16.length + 2];
				result[0] = (byte) 0xfe;
				result[1] = (byte) 0xff;
				System.arraycopy(utf16, 0, result, 2, utf16.length);
				return result;
			}
		}
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private final byte[] bytes;

	private final boolean hex;

	protected COSString(byte[] bytes, boolean hex) {
		this.bytes = bytes;
		this.hex = hex;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromString(this);
	}

	@Override
	public COSString asString() {
		return this;
	}

	@Override
	protected COSObject basicCopy() {
		// The copy shares the same byte array as this object.
		return new COSString(bytes, hex);
	}

	@Override
	public Object basicToJava() {
		return stringValue();
	}

	public byte[] byteValue() {
		return bytes;
	}

	@Override
	public boolean equals(Object obj) {
		// The hex flag is ignored, so a hex string and a literal string with equal bytes are
		// equal; hashCode agrees with this.
		return obj instanceof COSString && Arrays.equals(((COSString) obj).bytes, bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	public boolean isHexString() {
		return hex;
	}

	public String stringValue() {
		// Checks for the UTF-16BE mark first, then the UTF-8 mark EF BB BF, and drops the mark
		// from the text. Anything without a mark is read as Latin-1.
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
			return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
		}
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb
				&& (bytes[2] & 0xff) == 0xbf) {
			return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
		}
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
