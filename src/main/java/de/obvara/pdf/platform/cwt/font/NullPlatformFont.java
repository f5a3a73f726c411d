/*
 * Supplies metrics from a PDF font's declared data only. Widths come from the glyphs and ascent
 * and descent from the font. The box, cap height, italic and symbolic flags come from the font
 * descriptor, with fixed values where nothing is declared. FontBoxPlatformFont also creates one to
 * answer style questions its program cannot.
 */
package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDGlyphs;

import java.awt.geom.Rectangle2D;

/**
 * The platform font of a PDF font without usable program (e.g. Type 3): the metrics are those
 * the PDF font itself declares (descriptor, widths).
 */
public class NullPlatformFont implements IPlatformFont {

	private final PDFont font;

	public NullPlatformFont(PDFont font) {
		this.font = font;
	}

	@Override
	public IPlatformGlyphs createPlatformGlyphs(PDGlyphs glyphs) {
		// Rounds the declared width once; the lambda returns it unchanged.
		int width = Math.round(glyphs.getWidth());
		return () -> width;
	}

	@Override
	public int getAscent() {
		return Math.round(font.getAscent());
	}

	@Override
	public Rectangle2D getBBox() {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		CDSRectangle box = descriptor == null ? null : descriptor.getFontBBox();
		// Without a descriptor box, a box 1000 wide spans from descent to ascent; for example,
		// -200 and 800 give a height of 1000.
		return box == null ? new Rectangle2D.Float(0, getDescent(), 1000, getAscent() - getDescent())
				: box.toNormalizedRectangle();
	}

	@Override
	public int getCharIndex(char c) {
		return 0;
	}

	@Override
	public int getDescent() {
		return Math.round(font.getDescent());
	}

	@Override
	public int getHeight() {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		// A cap height of 0 counts as absent and falls back to the ascent.
		return descriptor == null || descriptor.getCapHeight() == 0 ? getAscent() : Math.round(descriptor.getCapHeight());
	}

	@Override
	public int getUnderlinePosition() {
		return -100;
	}

	@Override
	public int getUnderlineThickness() {
		return 50;
	}

	@Override
	public boolean isItalicStyle() {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		return descriptor != null && descriptor.getItalicAngle() != 0;
	}

	@Override
	public boolean isSymbolFont() {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		// Bit value 4 is the descriptor's Symbolic flag.
		return descriptor != null && (descriptor.getFlags() & 4) != 0;
	}
}
