package de.obvara.cwt.font;

/**
 * A font known to the platform: its names and the program (file) that defines its glyphs.
 */
public interface IFont {

	/**
	 * The program defining the glyphs, null if there is none.
	 */
	public IFontProgram getFontProgram();

	/**
	 * The font's PostScript name (name table id 6), for example "DejaVuSans-Bold".
	 */
	public String getFontNamePostScript();

}
