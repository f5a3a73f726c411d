/*
 * Gives layout metrics for a PDF font from a fontbox program, scaled to 1/1000 text space by a
 * factor computed once in the constructor. TrueType programs are queried through their tables by
 * glyph index; other programs are used only by glyph name for widths and for the bounding box.
 * When a table is missing or a read throws IOException, methods fall back to the bounding box,
 * fixed defaults, the PDF font's own widths, or a NullPlatformFont over the same font.
 */
package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.SingleByteEncoding;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CMap;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDGlyphs;

import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

/**
 * A platform font on a fontbox font program: TrueType programs are read by glyph index, others
 * (Type 1, CFF) by glyph name.
 */
public class FontBoxPlatformFont implements IPlatformFont {

	private final PDFont pdFont;

	private final FontBoxFont program;

	private final TrueTypeFont trueType;

	/** scale from glyph space to 1/1000 text space */
	private final float scale;

	public FontBoxPlatformFont(PDFont pdFont, FontBoxFont program) throws PlatformFontException {
		this.pdFont = pdFont;
		this.program = program;
		// Kept as a typed copy, so a non-null value marks the TrueType path in every later method.
		this.trueType = program instanceof TrueTypeFont ? (TrueTypeFont) program : null;
		try {
			if (trueType != null) {
				// Example: 2048 units per em give a scale of 1000/2048, about 0.488, so an advance
				// of 1024 units becomes 500.
				scale = 1000f / trueType.getUnitsPerEm();
			} else {
				List<Number> matrix = program.getFontMatrix();
				// A font matrix starting with 0.001 gives a scale of 1, as does a missing or empty
				// matrix.
				scale = matrix == null || matrix.isEmpty() ? 1 : matrix.get(0).floatValue() * 1000f;
			}
		} catch (IOException e) {
			throw new PlatformFontException("font program of " + pdFont + " unreadable", e);
		}
	}

	@Override
	public IPlatformGlyphs createPlatformGlyphs(PDGlyphs glyphs) throws PlatformFontException {
		try {
			// The width is rounded once here and captured, so the returned glyphs never read the
			// program again.
			int width = Math.round(getWidth(glyphs.getCodepoint()));
			return () -> width;
		} catch (IOException e) {
			throw new PlatformFontException("glyph " + glyphs + " of " + pdFont + " unreadable", e);
		}
	}

	@Override
	public int getAscent() {
		try {
			if (trueType != null && trueType.getHorizontalHeader() != null) {
				return Math.round(trueType.getHorizontalHeader().getAscender() * scale);
			}
		} catch (IOException e) {
			// from the bounding box
		}
		// Reached for non-TrueType programs, for a missing hhea table, or after a read failure.
		return (int) Math.round(getBBox().getMaxY());
	}

	@Override
	public Rectangle2D getBBox() {
		try {
			BoundingBox box = program.getFontBBox();
			return new Rectangle2D.Float(box.getLowerLeftX() * scale, box.getLowerLeftY() * scale,
					box.getWidth() * scale, box.getHeight() * scale);
		} catch (IOException e) {
			// Uses a fixed box 1000 wide, from -250 up to 750, when the program cannot be read.
			return new Rectangle2D.Float(0, -250, 1000, 1000);
		}
	}

	@Override
	public int getCharIndex(char c) {
		try {
			if (trueType != null) {
				CmapLookup lookup = trueType.getUnicodeCmapLookup(false);
				return lookup == null ? 0 : lookup.getGlyphId(c);
			}
		} catch (IOException e) {
			// no index
		}
		return 0;
	}

	@Override
	public int getDescent() {
		try {
			if (trueType != null && trueType.getHorizontalHeader() != null) {
				return Math.round(trueType.getHorizontalHeader().getDescender() * scale);
			}
		} catch (IOException e) {
			// from the bounding box
		}
		return (int) Math.round(getBBox().getMinY());
	}

	/**
	 * The glyph index of code: for Type 0 fonts by CMap and CIDToGIDMap, for simple fonts by the
	 * glyph name of the encoding (through the Unicode cmap), -1 if unknown.
	 */
	public int getGlyphIndex(int code) throws IOException {
		if (pdFont instanceof PDFontType0) {
			PDFontType0 type0 = (PDFontType0) pdFont;
			CMap cmap = type0.getCMap();
			// Without a CMap the code is used directly as the CID; without a descendant font the
			// CID is taken as the glyph index.
			int cid = cmap == null ? code : cmap.getDecoded(code);
			CIDFont descendant = type0.getDescendantFont();
			return descendant == null ? cid : descendant.getGlyphIndex(cid);
		}
		// For simple fonts this path uses the TrueType program; getWidth calls it only when
		// trueType is set.
		String name = getGlyphName(code);
		if (name != null) {
			int gid = trueType.nameToGID(name);
			// Glyph 0 (.notdef) counts as not found. In that case the name is mapped to Unicode
			// and looked up in the cmap using only its first code point.
			if (gid > 0) {
				return gid;
			}
			String unicode = GlyphList.getAdobeGlyphList().toUnicode(name);
			CmapLookup lookup = trueType.getUnicodeCmapLookup(false);
			if (unicode != null && !unicode.isEmpty() && lookup != null) {
				gid = lookup.getGlyphId(unicode.codePointAt(0));
				if (gid > 0) {
					return gid;
				}
			}
		}
		return -1;
	}

	protected String getGlyphName(int code) {
		Encoding encoding = pdFont.getEncoding();
		return encoding instanceof SingleByteEncoding ? ((SingleByteEncoding) encoding).getGlyphName(code) : null;
	}

	@Override
	public int getHeight() {
		try {
			// Cap height exists only in OS/2 version 2 and later; older tables fall back to the
			// ascent.
			if (trueType != null && trueType.getOS2Windows() != null && trueType.getOS2Windows().getVersion() >= 2) {
				return Math.round(trueType.getOS2Windows().getCapHeight() * scale);
			}
		} catch (IOException e) {
			// the ascent
		}
		return getAscent();
	}

	public FontBoxFont getProgram() {
		return program;
	}

	@Override
	public int getUnderlinePosition() {
		try {
			if (trueType != null && trueType.getPostScript() != null) {
				return Math.round(trueType.getPostScript().getUnderlinePosition() * scale);
			}
		} catch (IOException e) {
			// default
		}
		return -100;
	}

	@Override
	public int getUnderlineThickness() {
		try {
			if (trueType != null && trueType.getPostScript() != null) {
				return Math.round(trueType.getPostScript().getUnderlineThickness() * scale);
			}
		} catch (IOException e) {
			// default
		}
		return 50;
	}

	/**
	 * The advance width of code in 1/1000 text space units; the PDF font's width if the program
	 * has no such glyph.
	 */
	protected float getWidth(int code) throws IOException {
		if (trueType != null) {
			int gid = getGlyphIndex(code);
			if (gid >= 0) {
				return trueType.getAdvanceWidth(gid) * scale;
			}
		} else if (!(pdFont instanceof PDFontType0)) {
			String name = getGlyphName(code);
			if (name != null && program.hasGlyph(name)) {
				return program.getWidth(name) * scale;
			}
		}
		// Uses the PDF font's own width for the code when no program glyph is found, and always
		// for a Type 0 font whose program is not TrueType.
		return pdFont.getGlyphWidthEncoded(code);
	}

	@Override
	public boolean isItalicStyle() {
		try {
			if (trueType != null && trueType.getPostScript() != null) {
				// Italic when the post table has a nonzero italic angle, or when bit value 2 of
				// the head table's macStyle is set.
				return trueType.getPostScript().getItalicAngle() != 0
						|| (trueType.getHeader() != null && (trueType.getHeader().getMacStyle() & 2) != 0);
			}
		} catch (IOException e) {
			// from the PDF font
		}
		return new NullPlatformFont(pdFont).isItalicStyle();
	}

	@Override
	public boolean isSymbolFont() {
		try {
			if (trueType != null) {
				// Symbolic when there is no cmap at all, or no Windows Unicode BMP subtable.
				return trueType.getCmap() == null
						|| trueType.getCmap().getSubtable(org.apache.fontbox.ttf.CmapTable.PLATFORM_WINDOWS,
								org.apache.fontbox.ttf.CmapTable.ENCODING_WIN_UNICODE_BMP) == null;
			}
		} catch (IOException e) {
			// from the PDF font
		}
		return new NullPlatformFont(pdFont).isSymbolFont();
	}
}
