package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A Type 3 font: its glyphs are content streams in the document, so it is always embedded.
 */
public class PDFontType3 extends PDFont {

	protected PDFontType3(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type3;
	}

	@Override
	public boolean isEmbedded() {
		return true;
	}
}
