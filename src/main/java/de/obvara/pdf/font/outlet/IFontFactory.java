package de.obvara.pdf.font.outlet;

import de.obvara.pdf.font.PDFont;

/**
 * Makes (or finds) fonts for a document.
 */
public interface IFontFactory {

	/**
	 * The bold flavor of font.
	 */
	public PDFont getBoldFlavor(PDFont font) throws FontFactoryException;

	/**
	 * A font matching query, or null.
	 */
	public PDFont getFont(FontQuery query) throws FontFactoryException;

	/**
	 * The italic flavor of font.
	 */
	public PDFont getItalicFlavor(PDFont font) throws FontFactoryException;

	/**
	 * The font of font's family that is neither bold nor italic.
	 */
	public PDFont getRegularFlavor(PDFont font) throws FontFactoryException;
}
