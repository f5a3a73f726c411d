/*
 * Measures and draws text for Flying Saucer using jPod fonts, and keeps one font builder per PDF
 * font for the whole render. Both width and drawing go through the builder; the Type0 builder
 * encodes text while measuring too, so measuring already records which glyphs are used.
 * postProcess must run after all drawing so that each builder can finish its font. Glyph-vector
 * and smoothing setters throw UnsupportedOperationException.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDFontType1;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.xhtmlrenderer.extend.FSGlyphVector;
import org.xhtmlrenderer.extend.FontContext;
import org.xhtmlrenderer.extend.OutputDevice;
import org.xhtmlrenderer.extend.TextRenderer;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.FSFontMetrics;
import org.xhtmlrenderer.render.JustificationInfo;

public class JPodTextRenderer implements TextRenderer {

	/**
	 * Keyed by PDF font, so different FS fonts backed by one PDF font share a builder and its
	 * glyph mapping.
	 */
	private Map<PDFont, FontBuilder> fontBuilders = new HashMap<>();

	/**
	 * One generator is shared by every Type0 builder of this renderer, so subset tags differ
	 * between the fonts of one document.
	 */
	private TagGenerator tags = new TagGenerator();

	private float fontScale = 1;

	@Override
	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
	}

	@Override
	public float getFontScale() {
		return fontScale;
	}

	/**
	 * Every FSFont passed in must be a JPodFSFont, or the cast throws.
	 */
	private FontBuilder getFontBuilder(FSFont fsFont) {
		PDFont pdFont = ((JPodFSFont) fsFont).getPdFont();
		return fontBuilders.computeIfAbsent(pdFont, this::createFontBuilder);
	}

	/**
	 * Type0 fonts get the CID builder and Type1 fonts the default builder; any other font type
	 * throws.
	 */
	private FontBuilder createFontBuilder(PDFont pdFont) {
		if (pdFont instanceof PDFontType0 pdFontType0) {
			return new Type2CIDFontBuilder(tags, pdFontType0);
		}
		if (pdFont instanceof PDFontType1 pdFontType1) {
			return new DefaultFontBuilder(pdFontType1);
		}
		throw new JPodException("Unsupported font type: " + pdFont);
	}

	@Override
	public FSFontMetrics getFSFontMetrics(FontContext context, FSFont font, String string) {
		// Metrics come from the font alone; the string is ignored.
		return ((JPodFSFont) font).getFontMetrics();
	}

	@Override
	public int getWidth(FontContext context, FSFont fsFont, String text) {
		float textWidth = getFontBuilder(fsFont).getTextWidth(text);
		float size = fsFont.getSize2D() * fontScale;
		// Builder widths are in thousandths of the font size: a width of 500 at size 12 with scale
		// 1 gives 500 * 12 / 1000 = 6, rounded to the nearest int.
		return Math.round(textWidth * size / 1000);
	}

	@Override
	public void drawString(OutputDevice outputDevice, String string, float x, float y) {
		drawString(outputDevice, string, x, y, null);
	}

	@Override
	public void drawString(OutputDevice outputDevice, String text, float x, float y, JustificationInfo info) {
		JPodOutputDevice jpodOutputDevice = (JPodOutputDevice) outputDevice;
		// The font comes from the device's current font, not from a parameter, so the device font
		// must be set before this call.
		FontBuilder fontHandler = getFontBuilder(jpodOutputDevice.getFont());
		byte[] textBytes = fontHandler.prepareText(text);
		jpodOutputDevice.drawString(textBytes, x, y, info);
	}

	/**
	 * render calls this once after every page is drawn; each builder finishes its own font.
	 */
	public void postProcess() {
		for (FontBuilder fontHandler : fontBuilders.values()) {
			fontHandler.postProcess();
		}
	}

	@Override
	public void setup(FontContext context) {
	}

	@Override
	public int getSmoothingLevel() {
		return 0;
	}

	@Override
	public void setSmoothingLevel(int level) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSmoothingThreshold(float fontsize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void drawGlyphVector(OutputDevice outputDevice, FSGlyphVector vector, float x, float y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Rectangle getGlyphBounds(OutputDevice outputDevice, FSFont font, FSGlyphVector fsGlyphVector, int index,
			float x, float y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float[] getGlyphPositions(OutputDevice outputDevice, FSFont font, FSGlyphVector fsGlyphVector) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FSGlyphVector getGlyphVector(OutputDevice outputDevice, FSFont font, String string) {
		throw new UnsupportedOperationException();
	}
}
