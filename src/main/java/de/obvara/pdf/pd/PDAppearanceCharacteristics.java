/*
 * Wraps a widget annotation's appearance characteristics dictionary to read and write its normal
 * caption, which is kept under /CA as a PDF string.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;

/**
 * The appearance characteristics (/MK) of a widget annotation.
 */
public class PDAppearanceCharacteristics extends PDObject {

	static public final COSName DK_CA = COSName.constant("CA");

	static public final MetaClass<PDAppearanceCharacteristics> META = new MetaClass<>(
			PDAppearanceCharacteristics.class, PDAppearanceCharacteristics::new);

	protected PDAppearanceCharacteristics(COSObject object) {
		super(object);
	}

	/**
	 * The normal caption (/CA), or null.
	 */
	public String getNormalCaption() {
		COSObject value = cosGetField(DK_CA);
		// Any value under /CA that is not a string, including a missing entry, yields null rather
		// than an exception.
		return value instanceof COSString ? ((COSString) value).stringValue() : null;
	}

	public void setNormalCaption(String caption) {
		// A null caption is handed to cosSetField as null; any other caption is stored as a
		// COSString.
		cosSetField(DK_CA, caption == null ? null : COSString.create(caption));
	}
}
