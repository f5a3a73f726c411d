/*
 * Typed wrapper for button form fields. Its only own behaviour is that a field created from
 * scratch gets /FT /Btn through cosGetExpectedFieldType.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A button field (push button, check box, radio).
 */
public class PDAFButtonField extends PDAcroFormField {

	static public final MetaClass<PDAFButtonField> META = new MetaClass<>(PDAFButtonField.class, PDAFButtonField::new);

	protected PDAFButtonField(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedFieldType() {
		return CN_FT_Btn;
	}
}
