package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A CID font with a CFF (Type 1 like) font program; glyphs are selected by CID directly.
 */
public class CIDFontType0 extends CIDFont {

	protected CIDFontType0(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_CIDFontType0;
	}
}
