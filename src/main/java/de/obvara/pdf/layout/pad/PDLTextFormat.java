package de.obvara.pdf.layout.pad;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;

/**
 * How text is drawn: font and size, color (gray, RGB or CMYK components 0..1, null for black), a
 * baseline shift (moveY, for super- and subscript), underline and strike out, and an optional fixed
 * width per glyph. Font metrics come in thousandths of the font size and are scaled here.
 */
public class PDLTextFormat {

	private float[] color;

	private float fixedWidth = 0f;

	private PDFont font;

	private float fontSize = 12f;

	private float moveY = 0f;

	private boolean strike = false;

	private boolean underline = false;

	public PDLTextFormat() {
		super();
	}

	/**
	 * A copy with the same settings; font and color array are shared.
	 */
	public PDLTextFormat copy() {
		PDLTextFormat result = new PDLTextFormat();
		result.color = color;
		result.fixedWidth = fixedWidth;
		result.font = font;
		result.fontSize = fontSize;
		result.moveY = moveY;
		result.strike = strike;
		result.underline = underline;
		return result;
	}

	public float[] getColor() {
		return color;
	}

	public float getFixedWidth() {
		return fixedWidth;
	}

	public PDFont getFont() {
		return font;
	}

	/**
	 * The font's ascent and descent in thousandths; [0, 0] without a font.
	 */
	protected float[] getFontMetrics() {
		if (font == null) {
			return new float[] { 0f, 0f };
		}
		return new float[] { font.getAscent(), font.getDescent() };
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * The width of encoded glyphs at the font size, without a fixed width applied.
	 */
	public float getGlyphWidthEncoded(byte[] bytes, int offset, int length) {
		return PDFontTools.getGlyphWidthEncoded(font, bytes, offset, length) * fontSize / 1000f;
	}

	public float getMoveY() {
		return moveY;
	}

	/**
	 * The width of encoded text as drawn: with a fixed width, that width per glyph (each byte
	 * counts as a glyph), else the glyph widths at the font size.
	 */
	public float getRenderingWidth(byte[] bytes, int offset, int length) {
		if (isFixedWidth()) {
			return fixedWidth * length;
		}
		return getGlyphWidthEncoded(bytes, offset, length);
	}

	/**
	 * The font's ascent at the font size (positive).
	 */
	public float getScaledFontAscent() {
		return getFontMetrics()[0] * fontSize / 1000f;
	}

	/**
	 * The font's descent at the font size (zero or negative).
	 */
	public float getScaledFontDescent() {
		return getFontMetrics()[1] * fontSize / 1000f;
	}

	/**
	 * Ascent minus descent at the font size; the font size itself if the font gives no metrics.
	 */
	public float getScaledFontHeight() {
		float[] metrics = getFontMetrics();
		float height = (metrics[0] - metrics[1]) * fontSize / 1000f;
		return height > 0 ? height : fontSize;
	}

	public boolean isFixedWidth() {
		return fixedWidth > 0;
	}

	public boolean isStrike() {
		return strike;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	/**
	 * A width per glyph; 0 or less turns fixed width off.
	 */
	public void setFixedWidth(float fixedWidth) {
		this.fixedWidth = fixedWidth;
	}

	public void setFont(PDFont font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setMoveY(float moveY) {
		this.moveY = moveY;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
}
