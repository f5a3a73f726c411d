/*
 * Measures, encodes, splits and draws a run of text that shares one text format. prepare turns the
 * characters into the font's encoded bytes: it replaces non-breaking spaces, maps characters to
 * glyph indices for Type0 fonts with a TrueType-based descendant, and reverses the order for a
 * descending direction. getWidth caches those bytes and measures them. splitHorizontal measures
 * growing prefixes to find where the run must break. writeOn encodes the text again and draws it,
 * with optional underline and strike-through lines.
 */
package de.obvara.pdf.layout.element;

import de.obvara.layout.CDirection;
import de.obvara.layout.ITrimmableComponent;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CIDFontType2;
import de.obvara.pdf.font.CIDWidthMap;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.platform.cwt.font.IPlatformFont;
import de.obvara.pdf.platform.cwt.font.IPlatformGlyphs;
import de.obvara.pdf.platform.cwt.font.PlatformFontException;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A unformatted (i.e. without any whitespace) part that can be selected as a
 * whole. All characters have the same {@link PDLTextFormat}
 */
public class PDLTextRun extends PDLTextElement implements ITrimmableComponent {

	/**
	 * Encoded bytes for the whole run, filled lazily by getPreparedText and overwritten on each
	 * writeOn.
	 */
	private byte[] preparedText;

	protected PDLTextRun(PDLTextFormat state, char[] newText, int newOff,
			int newLen, int direction) {
		super(state, newText, newOff, newLen, direction);
	}

	protected byte[] getPreparedText() {
		if (preparedText == null) {
			preparedText = prepare(getText());
		}
		return preparedText;
	}

	/**
	 * A stored width of 0 is taken as not yet measured, so the width is computed from the prepared
	 * bytes on first use.
	 */
	@Override
	public float getWidth() {
		if (super.getWidth() == 0) {
			byte[] text = getPreparedText();
			setWidth(getTextFormat().getRenderingWidth(text, 0, text.length));
		}
		return super.getWidth();
	}

	@Override
	public boolean isTrimmable() {
		for (int i = 0; i < getText().length; i++) {
			if (getText()[i] > ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Changes the passed array itself: each U+00A0 becomes a plain space before encoding.
	 */
	protected byte[] prepare(char[] text) {
		// replace non-breaking spaces with plain spaces
		for (int i = 0; i < text.length; i++) {
			if (text[i] == 160) {
				text[i] = 32;
			}
		}
		PDFont font = getTextFormat().getFont();
		if (font instanceof PDFontType0) {
			PDFontType0 type0 = (PDFontType0) font;
			CIDFont cidFont = type0.getDescendantFont();
			char[] tempText = new char[text.length];
			// For TrueType-based CID fonts, each character is replaced by its glyph index from the
			// platform font. That glyph's width is added to the CID width map when the map has
			// none yet (-1), and the map is created first if needed.
			if (cidFont instanceof CIDFontType2) {
				try {
					IPlatformFont pfFont = PlatformFontFactory.get()
							.createPlatformFont(font);
					for (int i = 0; i < text.length; i++) {
						int index = pfFont.getCharIndex(text[i]);
						tempText[i] = (char) index;
						PDGlyphs pdGlyphs = font.getGlyphsEncoded(index);
						IPlatformGlyphs pfGlyphs = pfFont
								.createPlatformGlyphs(pdGlyphs);
						int width = pfGlyphs.getWidth();
						CIDWidthMap map = cidFont.getCIDWidthMap();
						if (map == null) {
							map = (CIDWidthMap) CIDWidthMap.META.createNew();
							cidFont.setCIDWidthMap(map);
						}
						if (map.getWidth(index) == -1) {
							map.addWidth(index, width);
							// reset glyph state after adding the width
							pdGlyphs.reset();
						}
					}
				} catch (PlatformFontException e) {
					//
				}
				text = tempText;
			}
		}
		if (CDirection.isAscending(getDirection())) {
			return font.getEncoding().encode(text, 0, text.length);
		}
		// For a descending direction, characters are encoded one at a time from last to first, so
		// the bytes come out in reverse character order.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Encoding encoding = font.getEncoding();
		for (int i = text.length - 1; i >= 0; i--) {
			encoding.encode(bos, text, i, 1);
		}
		return bos.toByteArray();
	}

	@Override
	public List splitHorizontal(float max) {
		char[] text = getText();
		// find split point
		int lastChar = -1;
		for (int i = 0; i < text.length; i++) {
			char[] subText = new char[i + 1];
			System.arraycopy(text, 0, subText, 0, i + 1);
			byte[] preparedSubText = prepare(subText);
			float subTextWidth = getTextFormat().getRenderingWidth(
					preparedSubText, 0, preparedSubText.length);
			if (subTextWidth > max) {
				break;
			}
			lastChar = i;
		}
		// Returns null when not even the first character fits or the whole run fits, since there
		// is nothing to split.
		if (lastChar == -1 || (lastChar + 1) == text.length) {
			return null;
		}
		List result = new ArrayList();
		PDLTextRun part = new PDLTextRun(getTextFormat(), text, 0,
				lastChar + 1, getDirection());
		result.add(part);
		part = new PDLTextRun(getTextFormat(), text, lastChar + 1, text.length
				- (lastChar + 1), getDirection());
		result.add(part);
		return result;
	}

	@Override
	public void writeOn(ICSDevice device) {
		// Without a format color the text is drawn in black.
		float[] color = getTextFormat().getColor();
		if (color != null) {
			CSDeviceTools.setNonStrokeColor(device, color);
		} else {
			device.setNonStrokeColorRGB(0, 0, 0);
		}
		float fontSize = getTextFormat().getFontSize();
		device.textSetFont(null, getTextFormat().getFont(), fontSize);
		float y = getMinY() + getTextFormat().getMoveY();
		float offX = getMinX();
		preparedText = prepare(getText());
		int length = preparedText.length;
		if (getTextFormat().isFixedWidth()) {
			float fixedWidth = getTextFormat().getFixedWidth();
			// Fixed width: each encoded position is drawn in its own cell and centred in it. For
			// example, a cell of 10 and a glyph of 6 shift the glyph 2 to the right.
			for (int i = 0; i < length; i++) {
				float glyphWidth = getTextFormat().getGlyphWidthEncoded(
						preparedText, i, 1);
				device.textMoveTo(offX + ((fixedWidth - glyphWidth) / 2), y);
				device.textShow(preparedText, i, 1);
				offX += fixedWidth;
			}
		} else {
			device.textMoveTo(offX, y);
			device.textShow(preparedText, 0, length);
		}
		if (getTextFormat().isUnderline()) {
			int underlinePosition = -100;
			int underlineThickness = 10;
			try {
				IPlatformFont pfFont = PlatformFontFactory.get()
						.createPlatformFont(getTextFormat().getFont());
				underlinePosition = pfFont.getUnderlinePosition();
				underlineThickness = pfFont.getUnderlineThickness();
			} catch (PlatformFontException e) {
				//
			}
			float uPos = getMinY() + ((underlinePosition / 1000f) * fontSize);
			float lineWidth = underlineThickness / 1000f
					* getTextFormat().getFontSize();
			device.setLineWidth(lineWidth);
			device.penMoveTo(getMinX(), uPos);
			device.penLineTo(getMinX() + getWidth(), uPos);
			device.pathStroke();
		}
		if (getTextFormat().isStrike()) {
			int underlineThickness = 10;
			try {
				IPlatformFont pfFont = PlatformFontFactory.get()
						.createPlatformFont(getTextFormat().getFont());
				underlineThickness = pfFont.getUnderlineThickness();
			} catch (PlatformFontException e) {
				//
			}
			// The strike line sits a third of the font size above minY and uses the font's
			// underline thickness.
			float sPos = getMinY() + (getTextFormat().getFontSize() / 3.0f);
			float lineWidth = underlineThickness / 1000f
					* getTextFormat().getFontSize();
			device.setLineWidth(lineWidth);
			device.penMoveTo(getMinX(), sPos);
			device.penLineTo(getMinX() + getWidth(), sPos);
			device.pathStroke();
		}
	}

}
