package de.obvara.pdf.font;

/**
 * Font tools.
 */
public class PDFontTools {

	/**
	 * A standard (not embedded) font by name, e.g. "Helvetica".
	 */
	static public PDFont createBuiltinFont(String name) {
		return PDFontType1.createBuiltin(name);
	}

	/**
	 * The width of the glyph of code in 1/1000 text space units.
	 */
	static public int getGlyphWidthEncoded(PDFont font, int code) {
		return font.getGlyphWidthEncoded(code);
	}

	/**
	 * The summed widths of the glyphs of codes[offset..offset+length) in 1/1000 text space units.
	 */
	static public int getGlyphWidthEncoded(PDFont font, byte[] codes, int offset, int length) {
		int width = 0;
		for (int i = offset; i < offset + length; i++) {
			width += font.getGlyphWidthEncoded(codes[i] & 0xff);
		}
		return width;
	}

	private PDFontTools() {
	}
}
