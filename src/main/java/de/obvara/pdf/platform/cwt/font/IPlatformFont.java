package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.font.PDGlyphs;

import java.awt.geom.Rectangle2D;

/**
 * The font program behind a PDF font (embedded, or a font of the system), giving metrics in
 * 1/1000 text space units.
 */
public interface IPlatformFont {

	/**
	 * The glyph(s) glyphs (a code of the PDF font) selects in the program.
	 */
	public IPlatformGlyphs createPlatformGlyphs(PDGlyphs glyphs) throws PlatformFontException;

	public int getAscent();

	/**
	 * The font bounding box.
	 */
	public Rectangle2D getBBox();

	/**
	 * The glyph index of c in the program, 0 (.notdef) if it has none.
	 */
	public int getCharIndex(char c);

	/**
	 * The descent (negative).
	 */
	public int getDescent();

	/**
	 * The height of capital letters.
	 */
	public int getHeight();

	public int getUnderlinePosition();

	public int getUnderlineThickness();

	public boolean isItalicStyle();

	/**
	 * <code>true</code> if the glyphs are no standard Latin characters (no Unicode mapping).
	 */
	public boolean isSymbolFont();
}
