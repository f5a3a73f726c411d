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

	protected PDFont(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Font;
	}

	/**
	 * The codes that show text, or null for characters the font cannot show.
	 */
	abstract public byte[] encode(String text);

	/**
	 * The font's ascent in 1/1000 text space units.
	 */
	abstract public float getAscent();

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
	 * The font's descent (negative) in 1/1000 text space units.
	 */
	abstract public float getDescent();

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
	public int getGlyphWidthEncoded(int code) {
		COSArray widths = cosGetField(DK_Widths).asArray();
		COSObject first = cosGetField(DK_FirstChar);
		int firstChar = first instanceof COSNumber ? ((COSNumber) first).intValue() : 0;
		if (widths == null || code < firstChar || code - firstChar >= widths.size()) {
			return getMissingWidth();
		}
		COSObject width = widths.get(code - firstChar);
		return width instanceof COSNumber ? ((COSNumber) width).intValue() : getMissingWidth();
	}

	protected int getMissingWidth() {
		return 0;
	}

	/**
	 * The width of text at size 1 in text space units.
	 */
	public float getWidth(String text) {
		byte[] codes = encode(text);
		float width = 0;
		for (byte code : codes) {
			width += getGlyphWidthEncoded(code & 0xff);
		}
		return width / 1000f;
	}

	/**
	 * <code>true</code> if the font program is in the document.
	 */
	public boolean isEmbedded() {
		return false;
	}

	@Override
	public String toString() {
		return getFontType() + " " + getBaseFont();
	}
}
