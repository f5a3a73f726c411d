package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * The transform parameters of a signature reference: /P for DocMDP, /Action and /Fields for
 * FieldMDP.
 */
public class PDTransformParams extends PDFieldLockBase {

	static public final COSName CN_Type_TransformParams = COSName.constant("TransformParams");

	static public final COSName DK_P = COSName.constant("P");

	static public final COSName DK_V = COSName.constant("V");

	static public final MetaClass<PDTransformParams> META = new MetaClass<>(PDTransformParams.class,
			PDTransformParams::new);

	protected PDTransformParams(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_TransformParams;
	}

	/**
	 * The DocMDP permission level (/P), {@link MDPPermission#FillAndSign} if absent as PDF defines.
	 */
	public MDPPermission getPermissions() {
		COSObject value = cosGetField(DK_P);
		return value instanceof COSNumber ? MDPPermission.of(((COSNumber) value).intValue()) : MDPPermission.FillAndSign;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		cosSetField(DK_V, COSName.constant("1.2"));
	}

	public void setPermissions(int permissions) {
		cosSetField(DK_P, COSInteger.create(permissions));
	}
}
