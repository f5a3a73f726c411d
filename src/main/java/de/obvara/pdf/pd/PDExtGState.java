package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An extended graphics state parameter dictionary (/Type /ExtGState), set by the gs operator.
 */
public class PDExtGState extends PDObject {

	static public final COSName CN_Type_ExtGState = COSName.constant("ExtGState");

	static public final COSName DK_LW = COSName.constant("LW");

	static public final COSName DK_BM = COSName.constant("BM");

	static public final COSName DK_OP = COSName.constant("OP");

	static public final COSName DK_op = COSName.constant("op");

	static public final COSName DK_OPM = COSName.constant("OPM");

	static public final COSName DK_SMask = COSName.constant("SMask");

	static public final COSName DK_CA = COSName.constant("CA");

	static public final COSName DK_ca = COSName.constant("ca");

	static public final COSName DK_Font = COSName.constant("Font");

	static public final MetaClass<PDExtGState> META = new MetaClass<>(PDExtGState.class, PDExtGState::new);

	protected PDExtGState(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_ExtGState;
	}

	/**
	 * The constant alpha of non-stroking operations (/ca), 1 if absent.
	 */
	public float getNonStrokingAlphaConstant() {
		return getFieldFixed(DK_ca, 1);
	}

	/**
	 * The constant alpha of stroking operations (/CA), 1 if absent.
	 */
	public float getStrokingAlphaConstant() {
		return getFieldFixed(DK_CA, 1);
	}
}
