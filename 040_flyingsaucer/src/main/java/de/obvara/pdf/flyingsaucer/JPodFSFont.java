/*
 * Pairs a PDF font with its size and precomputed metrics, so the output device can get the PDF
 * font back from a layout font when it draws text.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.font.PDFont;

import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.FSFontMetrics;

public class JPodFSFont implements FSFont {

	private PDFont pdFont;

	private float size;

	private FSFontMetrics fontMetrics;

	public JPodFSFont(PDFont pdFont, float size, FSFontMetrics fontMetrics) {
		super();
		this.pdFont = pdFont;
		this.size = size;
		this.fontMetrics = fontMetrics;
	}

	public PDFont getPdFont() {
		return pdFont;
	}

	@Override
	public float getSize2D() {
		return size;
	}

	public FSFontMetrics getFontMetrics() {
		return fontMetrics;
	}

}
