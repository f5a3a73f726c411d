/*
 * Wraps the name object that a signature reference uses as its transform method. New instances
 * start from the /DocMDP name, and the test methods compare the wrapped object with a name
 * constant.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature reference's transform method (a name: DocMDP, FieldMDP, UR3).
 */
public class PDTransformMethod extends PDObject {

	static public final COSName DK_DocMDP = COSName.constant("DocMDP");

	static public final COSName DK_FieldMDP = COSName.constant("FieldMDP");

	static public final COSName DK_UR3 = COSName.constant("UR3");

	/**
	 * A freshly created transform method is the DocMDP name, not an empty object.
	 */
	static public final MetaClass<PDTransformMethod> META = new MetaClass<>(PDTransformMethod.class,
			PDTransformMethod::new, () -> DK_DocMDP);

	protected PDTransformMethod(COSObject object) {
		super(object);
	}

	public boolean isDocMDP() {
		return DK_DocMDP.equals(cosGetObject());
	}

	public boolean isFieldMDP() {
		return DK_FieldMDP.equals(cosGetObject());
	}

	@Override
	public String toString() {
		return cosGetObject().toString();
	}
}
