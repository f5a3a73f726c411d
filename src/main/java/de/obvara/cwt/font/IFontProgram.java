package de.obvara.cwt.font;

import de.obvara.tools.locator.ILocator;

/**
 * A font program: the data defining a font's glyphs, read from a locator (a font file).
 */
public interface IFontProgram {

	/**
	 * Where the font program's data is read from.
	 */
	public ILocator getLocator();

}
