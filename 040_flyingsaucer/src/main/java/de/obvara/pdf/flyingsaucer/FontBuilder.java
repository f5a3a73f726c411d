package de.obvara.pdf.flyingsaucer;

/**
 * Encapsulates font creation methods needed to implement
 * org.xhtmlrenderer.render.FSFontMetrics and
 * org.xhtmlrenderer.render.FSFont
 */
public interface FontBuilder {

	/**
	 * Calculate the width of the specified text.
	 * 
	 * @param text
	 *            the text to calculate the width for
	 * @return the calculated text width
	 */
	float getTextWidth(String text);

	/**
	 * Convert the specified text into a byte array to be drawn.
	 * 
	 * @param text
	 *            the text to prepare for drawing
	 * @return drawing glyph codes for {@code text}
	 */
	byte[] prepareText(String text);

	/**
	 * Finish the font builder in a post processing step.
	 */
	void postProcess();
}
