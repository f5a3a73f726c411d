package de.obvara.pdf.font;

import java.util.Arrays;

/**
 * The glyph(s) one code of a font shows. Two glyphs are equal if they are of the same font and
 * code.
 */
public class PDGlyphs {

	private final PDFont font;

	private final int codepoint;

	private final byte[] bytes;

	private float width = Float.NaN;

	public PDGlyphs(PDFont font, int codepoint, byte[] bytes) {
		this.font = font;
		this.codepoint = codepoint;
		this.bytes = bytes;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PDGlyphs)) {
			return false;
		}
		PDGlyphs other = (PDGlyphs) obj;
		return other.font == font && other.codepoint == codepoint;
	}

	/**
	 * The code as bytes in the content stream.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * The code.
	 */
	public int getCodepoint() {
		return codepoint;
	}

	public PDFont getFont() {
		return font;
	}

	/**
	 * The width in 1/1000 text space units, taken from the font when first asked.
	 */
	public float getWidth() {
		if (Float.isNaN(width)) {
			width = font.getGlyphWidthEncoded(codepoint);
		}
		return width;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(font) * 31 + codepoint;
	}

	/**
	 * Forget the width taken, so the next {@link #getWidth()} asks the font again (e.g. after its
	 * widths changed).
	 */
	public void reset() {
		width = Float.NaN;
	}

	@Override
	public String toString() {
		return "<" + Integer.toHexString(codepoint) + "> " + Arrays.toString(bytes);
	}
}
