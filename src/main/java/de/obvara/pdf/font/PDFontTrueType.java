/*
 * Wraps a simple TrueType font dictionary. It only declares /TrueType as its expected subtype and
 * inherits encoding, widths and metrics from PDFont.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A (simple) TrueType font.
 */
public class PDFontTrueType extends PDFont {

	static public final MetaClass<PDFontTrueType> META = new MetaClass<>(PDFontTrueType.class, PDFontTrueType::new);

	protected PDFontTrueType(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_TrueType;
	}
}
