package de.obvara.pdf.platform.cwt.font;

/**
 * The glyph(s) of a code in the font program.
 */
public interface IPlatformGlyphs {

	/**
	 * The advance width in 1/1000 text space units.
	 */
	public int getWidth();
}
