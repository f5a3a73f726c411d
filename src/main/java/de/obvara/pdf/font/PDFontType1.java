/*
 * Models Type 1 fonts and builds the standard 14 from PDFBox's AFM metrics. createBuiltin fills
 * /BaseFont, /Encoding and /Widths. The AFM metrics, either stored or looked up lazily by base
 * font name, then supply the ascent, the descent and a descriptor when the dictionary has none.
 * Text is always encoded through WinAnsiEncoding, one byte per code point.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.io.ByteArrayOutputStream;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * A Type 1 font; the 14 standard fonts are built in (metrics from PDFBox' AFM files,
 * WinAnsiEncoding).
 */
public class PDFontType1 extends PDFont {

	static public final COSName CN_Subtype_Type1 = COSName.constant("Type1");

	static public final COSName CN_WinAnsiEncoding = COSName.constant("WinAnsiEncoding");

	static public final MetaClass<PDFontType1> META = new MetaClass<>(PDFontType1.class, PDFontType1::new);

	/**
	 * A standard font (e.g. "Helvetica", "Times-Roman", "Courier-Bold") with WinAnsiEncoding and
	 * widths.
	 */
	static public PDFontType1 createBuiltin(String name) {
		FontMetrics metrics = Standard14Fonts.getAFM(name);
		if (metrics == null) {
			// A name unknown to Standard14Fonts fails here rather than yielding a font without
			// metrics.
			throw new IllegalArgumentException("no standard font " + name);
		}
		PDFontType1 font = META.createNew();
		// The AFM's own font name is stored, which can differ from the name passed in.
		font.cosSetField(DK_BaseFont, COSName.create(metrics.getFontName()));
		// Symbol and ZapfDingbats get neither /Encoding nor /Widths, so their codes use the
		// symbolic default encoding and the fixed missing width of 500.
		boolean symbolic = name.startsWith("Symbol") || name.startsWith("ZapfDingbats");
		if (!symbolic) {
			font.cosSetField(DK_Encoding, CN_WinAnsiEncoding);
			COSArray widths = COSArray.create(224);
			// One width for each code from 32 to 255, filling the 224 slots; index 0 of /Widths is
			// code 32.
			for (int code = 32; code <= 255; code++) {
				String glyph = WinAnsiEncoding.INSTANCE.getName(code);
				widths.add(COSInteger.create(Math.round(metrics.getCharacterWidth(glyph))));
			}
			font.cosSetField(DK_FirstChar, COSInteger.create(32));
			font.cosSetField(DK_LastChar, COSInteger.create(255));
			font.cosSetField(DK_Widths, widths);
		}
		// Kept so that getMetrics does not have to look up the AFM again.
		font.metrics = metrics;
		return font;
	}

	/**
	 * <code>true</code> if name is one of the 14 standard fonts (or an alias).
	 */
	static public boolean isBuiltin(String name) {
		return name != null && Standard14Fonts.containsName(name);
	}

	private FontMetrics metrics;

	protected PDFontType1(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type1;
	}

	@Override
	public byte[] encode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length();) {
			// Works by code point, so a surrogate pair becomes a single byte. For example, "é"
			// maps to the glyph eacute and WinAnsi code 233, while any character that WinAnsi
			// cannot show is written as '?'.
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			String glyph = GlyphList.getAdobeGlyphList().codePointToName(cp);
			Integer code = WinAnsiEncoding.INSTANCE.getNameToCodeMap().get(glyph);
			out.write(code == null ? '?' : code);
		}
		return out.toByteArray();
	}

	/**
	 * Standard encoding; the symbolic standard fonts use their own.
	 */
	@Override
	protected String getDefaultEncodingName() {
		String name = getBaseFont();
		if (name != null && (name.startsWith("Symbol") || name.startsWith("ZapfDingbats"))) {
			return name.startsWith("Symbol") ? "Symbol" : "ZapfDingbats";
		}
		return "StandardEncoding";
	}

	@Override
	public float getAscent() {
		// Taken from the AFM when there is one, otherwise the fixed 750, without consulting any
		// font descriptor.
		FontMetrics m = getMetrics();
		return m == null ? 750 : m.getAscender();
	}

	@Override
	public float getDescent() {
		FontMetrics m = getMetrics();
		return m == null ? -250 : m.getDescender();
	}

	protected FontMetrics getMetrics() {
		// A font read from a document gets its metrics here on first use, if its base font is a
		// standard name.
		if (metrics == null && isBuiltin(getBaseFont())) {
			metrics = Standard14Fonts.getAFM(getBaseFont());
		}
		return metrics;
	}

	/**
	 * The descriptor; for a standard font without one, a descriptor made from its metrics (not
	 * added to the font).
	 */
	@Override
	public PDFontDescriptor getFontDescriptor() {
		PDFontDescriptor descriptor = super.getFontDescriptor();
		FontMetrics m = getMetrics();
		if (descriptor == null && m != null) {
			// Flags, StemV and the font program stay unset; only the name, the vertical metrics,
			// the italic angle and the box come from the AFM.
			descriptor = PDFontDescriptor.META.createNew();
			descriptor.setFontName(m.getFontName());
			descriptor.setFieldFixed(PDFontDescriptor.DK_Ascent, m.getAscender());
			descriptor.setFieldFixed(PDFontDescriptor.DK_Descent, m.getDescender());
			descriptor.setFieldFixed(PDFontDescriptor.DK_CapHeight, m.getCapHeight());
			descriptor.setFieldFixed(PDFontDescriptor.DK_ItalicAngle, m.getItalicAngle());
			org.apache.fontbox.util.BoundingBox box = m.getFontBBox();
			descriptor.cosSetField(PDFontDescriptor.DK_FontBBox, new de.obvara.pdf.cds.CDSRectangle(
					box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY())
					.cosGetObject());
		}
		return descriptor;
	}

	@Override
	protected int getMissingWidth() {
		// A fixed 500 replaces the descriptor's /MissingWidth for every Type 1 font, e.g. for
		// codes below /FirstChar 32.
		return 500;
	}
}
