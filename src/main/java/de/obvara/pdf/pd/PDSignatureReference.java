/*
 * Wraps one entry of a signature's /Reference array, checked against /Type /SigRef. The transform
 * method and parameters are read through their META factories and written back as their COS
 * objects, while /Data is stored as a raw COS object.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature reference (/Reference entry): transform method and parameters.
 */
public class PDSignatureReference extends PDObject {

	static public final COSName CN_Type_SigRef = COSName.constant("SigRef");

	static public final COSName DK_TransformMethod = COSName.constant("TransformMethod");

	static public final COSName DK_TransformParams = COSName.constant("TransformParams");

	static public final COSName DK_Data = COSName.constant("Data");

	static public final MetaClass<PDSignatureReference> META = new MetaClass<>(PDSignatureReference.class,
			PDSignatureReference::new);

	protected PDSignatureReference(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_SigRef;
	}

	/**
	 * Set /Data, the object the transform applies to (as a reference).
	 */
	public void cosSetData(COSObject data) {
		cosSetField(DK_Data, data);
	}

	public PDTransformMethod getTransformMethod() {
		// Returns what PDTransformMethod.META makes of the /TransformMethod entry, which can then
		// be tested with isDocMDP or isFieldMDP.
		return PDTransformMethod.META.createFromCos(cosGetField(DK_TransformMethod));
	}

	public PDTransformParams getTransformParams() {
		return PDTransformParams.META.createFromCos(cosGetField(DK_TransformParams));
	}

	public void setTransformMethod(PDTransformMethod method) {
		// A null method hands null to cosSetField instead of being dereferenced.
		cosSetField(DK_TransformMethod, method == null ? null : method.cosGetObject());
	}

	public void setTransformParams(PDTransformParams params) {
		cosSetField(DK_TransformParams, params == null ? null : params.cosGetObject());
	}
}
