package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;

/**
 * Where shapes are measured and drawn: the content stream writer and the fonts.
 */
public interface IDrawContext {

	/**
	 * The writer to draw with; null while only measuring.
	 */
	public CSCreator getCreator();

	/**
	 * The font of name (a standard font name), or the default font for null.
	 */
	public PDFont getFont(String name);
}
