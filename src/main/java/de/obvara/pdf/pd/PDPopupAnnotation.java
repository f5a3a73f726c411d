package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A popup annotation (/Subtype /Popup): the window showing the text of its parent markup.
 */
public class PDPopupAnnotation extends PDAnnotation {

	static public final COSName CN_Subtype_Popup = COSName.constant("Popup");

	protected PDPopupAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Popup;
	}
}
