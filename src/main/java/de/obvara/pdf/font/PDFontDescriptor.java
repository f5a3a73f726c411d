/*
 * Wraps a font descriptor dictionary. It reads the metrics, name and character set, giving a
 * default when a key is missing, and it decodes the font program from /FontFile, /FontFile2 or
 * /FontFile3.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDObject;

/**
 * A font descriptor (/Type /FontDescriptor): metrics and the embedded font program.
 */
public class PDFontDescriptor extends PDObject {

	static public final COSName CN_Type_FontDescriptor = COSName.constant("FontDescriptor");

	static public final COSName DK_FontName = COSName.constant("FontName");

	static public final COSName DK_Flags = COSName.constant("Flags");

	static public final COSName DK_FontBBox = COSName.constant("FontBBox");

	static public final COSName DK_ItalicAngle = COSName.constant("ItalicAngle");

	static public final COSName DK_Ascent = COSName.constant("Ascent");

	static public final COSName DK_Descent = COSName.constant("Descent");

	static public final COSName DK_CapHeight = COSName.constant("CapHeight");

	static public final COSName DK_StemV = COSName.constant("StemV");

	static public final COSName DK_MissingWidth = COSName.constant("MissingWidth");

	static public final COSName DK_CharSet = COSName.constant("CharSet");

	static public final COSName DK_FontFile = COSName.constant("FontFile");

	static public final COSName DK_FontFile2 = COSName.constant("FontFile2");

	static public final COSName DK_FontFile3 = COSName.constant("FontFile3");

	static public final COSName DK_CIDSet = COSName.constant("CIDSet");

	/**
	 * The factory makes PDFontDescriptorEmbedded objects, so descriptors obtained through META,
	 * including newly created ones, also offer setFontFile2.
	 */
	static public final MetaClass<PDFontDescriptor> META = new MetaClass<>(PDFontDescriptor.class,
			PDFontDescriptorEmbedded::new);

	protected PDFontDescriptor(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_FontDescriptor;
	}

	public float getAscent() {
		// An absent /Ascent reads as 0. PDFont.getAscent uses 750 only when there is no descriptor
		// at all.
		return getFieldFixed(DK_Ascent, 0);
	}

	public float getCapHeight() {
		return getFieldFixed(DK_CapHeight, 0);
	}

	public String getCharSet() {
		return getFieldString(DK_CharSet, null);
	}

	/**
	 * Descent is normally negative; an absent /Descent reads as 0 rather than the -250 that PDFont
	 * falls back to without a descriptor.
	 */
	public float getDescent() {
		return getFieldFixed(DK_Descent, 0);
	}

	/**
	 * Returns the bit flags as stored, or 0 when /Flags is missing.
	 */
	public int getFlags() {
		return getFieldInt(DK_Flags, 0);
	}

	public CDSRectangle getFontBBox() {
		return CDSRectangle.createFromCOS(cosGetField(DK_FontBBox));
	}

	/**
	 * The decoded font program of /FontFile, or null.
	 */
	public byte[] getFontFile() {
		// The stream is decoded again on every call and nothing is cached, so callers that use the
		// program repeatedly should keep the bytes.
		COSStream stream = cosGetField(DK_FontFile).asStream();
		return stream == null ? null : stream.getDecodedBytes();
	}

	/**
	 * The decoded font program of /FontFile2, or null.
	 */
	public byte[] getFontFile2() {
		COSStream stream = cosGetField(DK_FontFile2).asStream();
		return stream == null ? null : stream.getDecodedBytes();
	}

	/**
	 * The decoded font program of /FontFile3, or null.
	 */
	public byte[] getFontFile3() {
		COSStream stream = cosGetField(DK_FontFile3).asStream();
		return stream == null ? null : stream.getDecodedBytes();
	}

	public String getFontName() {
		return getFieldString(DK_FontName, null);
	}

	public float getItalicAngle() {
		return getFieldFixed(DK_ItalicAngle, 0);
	}

	public void setCharSet(String charSet) {
		// /CharSet is written as a string, whereas setFontName writes /FontName as a name.
		setFieldString(DK_CharSet, charSet);
	}

	public void setFontName(String name) {
		setFieldName(DK_FontName, name);
	}
}
