package de.obvara.pdf.font;

/**
 * Font tools.
 */
public class PDFontTools {

	/**
	 * A standard (not embedded) font by name, e.g. "Helvetica".
	 */
	static public PDFont createBuiltinFont(String name) {
		return PDFontType1.createBuiltin(name);
	}

	/**
	 * The width of the glyph of code in 1/1000 text space units.
	 */
	static public float getGlyphWidthEncoded(PDFont font, int code) {
		return font.getGlyphWidthEncoded(code);
	}

	/**
	 * The summed widths of the glyphs of codes[offset..offset+length) in 1/1000 text space units.
	 */
	static public float getGlyphWidthEncoded(PDFont font, byte[] codes, int offset, int length) {
		float width = 0;
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(codes, offset, length);
		try {
			PDGlyphs glyphs;
			while ((glyphs = font.getNextGlyphsEncoded(in)) != null) {
				width += glyphs.getWidth();
			}
		} catch (java.io.IOException e) {
			// not from a byte array
		}
		return width;
	}

	/**
	 * The height of the font's glyphs (ascent - descent) at size, in text space units.
	 */
	static public float getGlyphHeightScaled(PDFont font, float size) {
		return (font.getAscent() - font.getDescent()) / 1000f * size;
	}

	static private final java.util.Map<PDFont, PDFontType0> TYPE0_FONTS = new java.util.WeakHashMap<>();

	/**
	 * A Type 0 font showing the glyphs of font's TrueType program by glyph index (Identity-H,
	 * CIDs = glyph indices): font itself if it is a Type 0 font. The descriptor takes the
	 * metrics of the program (a system font for fonts not embedded); the program is not
	 * embedded and widths are not set (callers add them, see {@link CIDWidthMap}). One Type 0
	 * font is made per font.
	 */
	static public synchronized PDFont getType0Font(PDFont font) {
		if (font instanceof PDFontType0) {
			return font;
		}
		PDFontType0 result = TYPE0_FONTS.get(font);
		if (result != null) {
			return result;
		}
		String name = de.obvara.pdf.platform.cwt.font.PlatformFontFactory.getPostScriptName(font);
		name = name == null ? "Unknown" : name.replace(' ', '-');
		result = PDFontType0.META.createNew();
		result.setBaseFont(name);
		result.cosSetField(PDFont.DK_Encoding, CMap.CN_Identity_H);
		CIDFontType2 cidFont = CIDFontType2.META.createNew();
		cidFont.setBaseFont(name);
		cidFont.cosSetField(CIDFontType2.DK_CIDToGIDMap, CIDFontType2.CN_Identity);
		de.obvara.pdf.cos.COSDictionary info = de.obvara.pdf.cos.COSDictionary.create();
		info.put(de.obvara.pdf.cos.COSName.constant("Registry"), de.obvara.pdf.cos.COSString.create("Adobe"));
		info.put(de.obvara.pdf.cos.COSName.constant("Ordering"), de.obvara.pdf.cos.COSString.create("Identity"));
		info.put(de.obvara.pdf.cos.COSName.constant("Supplement"), de.obvara.pdf.cos.COSInteger.create(0));
		cidFont.cosSetField(CIDFont.DK_CIDSystemInfo, info);
		PDFontDescriptor descriptor = PDFontDescriptor.META.createNew();
		descriptor.setFontName(name);
		descriptor.setFieldInt(PDFontDescriptor.DK_Flags, 32);
		descriptor.setFieldInt(PDFontDescriptor.DK_StemV, 80);
		try {
			de.obvara.pdf.platform.cwt.font.IPlatformFont platformFont = new de.obvara.pdf.platform.cwt.font.FontBoxPlatformFont(
					result, de.obvara.pdf.platform.cwt.font.PlatformFontFactory.get().loadSystemTrueType(font));
			descriptor.setFieldInt(PDFontDescriptor.DK_Ascent, platformFont.getAscent());
			descriptor.setFieldInt(PDFontDescriptor.DK_Descent, platformFont.getDescent());
			descriptor.setFieldInt(PDFontDescriptor.DK_CapHeight, platformFont.getHeight());
			descriptor.setFieldInt(PDFontDescriptor.DK_ItalicAngle, platformFont.isItalicStyle() ? -12 : 0);
			descriptor.cosSetField(PDFontDescriptor.DK_FontBBox,
					new de.obvara.pdf.cds.CDSRectangle(platformFont.getBBox()).cosGetObject());
		} catch (de.obvara.pdf.platform.cwt.font.PlatformFontException e) {
			descriptor.setFieldFixed(PDFontDescriptor.DK_Ascent, font.getAscent());
			descriptor.setFieldFixed(PDFontDescriptor.DK_Descent, font.getDescent());
		}
		descriptor.cosGetObject().beIndirect();
		cidFont.cosSetField(PDFont.DK_FontDescriptor, descriptor.cosGetObject());
		cidFont.cosGetObject().beIndirect();
		de.obvara.pdf.cos.COSArray descendants = de.obvara.pdf.cos.COSArray.create(1);
		descendants.add(cidFont.cosGetObject());
		result.cosSetField(PDFontType0.DK_DescendantFonts, descendants);
		result.cosGetObject().beIndirect();
		TYPE0_FONTS.put(font, result);
		return result;
	}

	private PDFontTools() {
	}
}
