package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDObject;

/**
 * A font (/Type /Font). The simple font parts (one byte codes, /FirstChar, /Widths) live here;
 * subclasses add what their font type needs.
 */
abstract public class PDFont extends PDObject {

	static public final COSName CN_Type_Font = COSName.constant("Font");

	static public final COSName DK_BaseFont = COSName.constant("BaseFont");

	static public final COSName DK_Encoding = COSName.constant("Encoding");

	static public final COSName DK_FirstChar = COSName.constant("FirstChar");

	static public final COSName DK_LastChar = COSName.constant("LastChar");

	static public final COSName DK_Widths = COSName.constant("Widths");

	static public final COSName DK_FontDescriptor = COSName.constant("FontDescriptor");

	static public final COSName DK_ToUnicode = COSName.constant("ToUnicode");

	static public final MetaClass<PDFont> META = new MetaClass<>(PDFont.class, PDFont::createAny);

	static public final COSName CN_Subtype_Type0 = COSName.constant("Type0");

	static public final COSName CN_Subtype_TrueType = COSName.constant("TrueType");

	static public final COSName CN_Subtype_Type3 = COSName.constant("Type3");

	static public final COSName CN_Subtype_MMType1 = COSName.constant("MMType1");

	static public final COSName CN_Subtype_CIDFontType0 = COSName.constant("CIDFontType0");

	static public final COSName CN_Subtype_CIDFontType2 = COSName.constant("CIDFontType2");

	/**
	 * The font of the class its /Subtype asks for (Type 1 if it is unknown).
	 */
	static protected PDFont createAny(COSObject object) {
		de.obvara.pdf.cos.COSDictionary dict = object.asDictionary();
		COSObject subtype = dict == null ? null : dict.get(DK_Subtype);
		if (CN_Subtype_Type0.equals(subtype)) {
			return new PDFontType0(object);
		}
		if (CN_Subtype_TrueType.equals(subtype)) {
			return new PDFontTrueType(object);
		}
		if (CN_Subtype_Type3.equals(subtype)) {
			return new PDFontType3(object);
		}
		if (CN_Subtype_CIDFontType0.equals(subtype)) {
			return new CIDFontType0(object);
		}
		if (CN_Subtype_CIDFontType2.equals(subtype)) {
			return new CIDFontType2(object);
		}
		return new PDFontType1(object);
	}

	protected PDFont(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Font;
	}

	/**
	 * The codes that show text, by the font's encoding.
	 */
	public byte[] encode(String text) {
		return getEncoding().encode(text);
	}

	/**
	 * The font's ascent in 1/1000 text space units (from the descriptor, 750 without one).
	 */
	public float getAscent() {
		PDFontDescriptor descriptor = getFontDescriptor();
		return descriptor == null ? 750 : descriptor.getAscent();
	}

	/**
	 * The encoding (/Encoding: a name, or a dictionary with base encoding and differences; the
	 * font type's default if absent).
	 */
	public de.obvara.pdf.encoding.Encoding getEncoding() {
		COSObject encoding = cosGetField(DK_Encoding);
		return de.obvara.pdf.encoding.SingleByteEncoding.create(encoding.isNull() ? null : encoding,
				getDefaultEncodingName());
	}

	/**
	 * The name of the encoding used without /Encoding (or as base of differences).
	 */
	protected String getDefaultEncodingName() {
		return "WinAnsiEncoding";
	}

	/**
	 * The glyphs shown by code.
	 */
	public PDGlyphs getGlyphsEncoded(int code) {
		return new PDGlyphs(this, code, new byte[] { (byte) code });
	}

	/**
	 * The glyphs of the next code read from in (one byte per code for simple fonts), null at the
	 * end.
	 */
	public PDGlyphs getNextGlyphsEncoded(java.io.InputStream in) throws java.io.IOException {
		int code = in.read();
		return code < 0 ? null : getGlyphsEncoded(code);
	}

	public PDGlyphs getNextGlyphsEncoded(java.io.ByteArrayInputStream in) throws java.io.IOException {
		return getNextGlyphsEncoded((java.io.InputStream) in);
	}

	/**
	 * The font descriptor, or null.
	 */
	public PDFontDescriptor getFontDescriptor() {
		return PDFontDescriptor.META.createFromCos(cosGetField(DK_FontDescriptor));
	}

	/**
	 * The style the font's name tells, used to look up its bold or italic flavor.
	 */
	public PDFontStyle getLookupFontStyle() {
		return PDFontStyle.getStyle(getBaseFont());
	}

	/**
	 * The family name: the base font without subset prefix and style suffix.
	 */
	public String getLookupFontFamilyName() {
		String name = getBaseFont();
		if (name == null) {
			return null;
		}
		if (name.length() > 7 && name.charAt(6) == '+') {
			name = name.substring(7);
		}
		int dash = name.indexOf('-');
		int comma = name.indexOf(',');
		int cut = dash < 0 ? comma : (comma < 0 ? dash : Math.min(dash, comma));
		return cut < 0 ? name : name.substring(0, cut);
	}

	public String getBaseFont() {
		return getFieldString(DK_BaseFont, null);
	}

	/**
	 * The font's descent (negative) in 1/1000 text space units (from the descriptor, -250
	 * without one).
	 */
	public float getDescent() {
		PDFontDescriptor descriptor = getFontDescriptor();
		return descriptor == null ? -250 : descriptor.getDescent();
	}

	/**
	 * The subtype name (Type1, TrueType, Type0, ...).
	 */
	public String getFontType() {
		COSName subtype = cosGetSubtype();
		return subtype == null ? null : subtype.stringValue();
	}

	/**
	 * The width of the glyph of code in 1/1000 text space units (from /Widths).
	 */
	public float getGlyphWidthEncoded(int code) {
		COSArray widths = cosGetField(DK_Widths).asArray();
		COSObject first = cosGetField(DK_FirstChar);
		int firstChar = first instanceof COSNumber ? ((COSNumber) first).intValue() : 0;
		if (widths == null || code < firstChar || code - firstChar >= widths.size()) {
			return getMissingWidth();
		}
		COSObject width = widths.get(code - firstChar);
		return width instanceof COSNumber ? ((COSNumber) width).floatValue() : getMissingWidth();
	}

	/**
	 * The width of codes not in /Widths: /MissingWidth of the descriptor, else 0.
	 */
	protected int getMissingWidth() {
		PDFontDescriptor descriptor = getFontDescriptor();
		return descriptor == null ? 0 : descriptor.getFieldInt(PDFontDescriptor.DK_MissingWidth, 0);
	}

	/**
	 * The width of text at size 1 in text space units.
	 */
	public float getWidth(String text) {
		byte[] codes = encode(text);
		return PDFontTools.getGlyphWidthEncoded(this, codes, 0, codes.length) / 1000f;
	}

	/**
	 * <code>true</code> if the font program is in the document.
	 */
	public boolean isEmbedded() {
		COSObject descriptor = cosGetField(DK_FontDescriptor);
		de.obvara.pdf.cos.COSDictionary dict = descriptor.asDictionary();
		return dict != null && (dict.containsKey(PDFontDescriptor.DK_FontFile)
				|| dict.containsKey(PDFontDescriptor.DK_FontFile2) || dict.containsKey(PDFontDescriptor.DK_FontFile3));
	}

	@Override
	public String toString() {
		return getFontType() + " " + getBaseFont();
	}
}
