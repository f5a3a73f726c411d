/*
 * Typed wrapper for text form fields. Its only own behaviour is that a field created from scratch
 * gets /FT /Tx.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A text field.
 */
public class PDAFTextField extends PDAcroFormField {

	static public final MetaClass<PDAFTextField> META = new MetaClass<>(PDAFTextField.class, PDAFTextField::new);

	protected PDAFTextField(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedFieldType() {
		return CN_FT_Tx;
	}
}
