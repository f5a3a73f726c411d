package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * An output intent (/Type /OutputIntent) of the catalog's /OutputIntents, e.g. /S /GTS_PDFA1
 * with the ICC profile of the intended output device.
 */
public class PDOutputIntent extends PDObject {

	static public final COSName CN_Type_OutputIntent = COSName.constant("OutputIntent");

	static public final COSName DK_S = COSName.constant("S");

	static public final COSName DK_DestOutputProfile = COSName.constant("DestOutputProfile");

	static public final COSName DK_OutputConditionIdentifier = COSName.constant("OutputConditionIdentifier");

	static public final MetaClass<PDOutputIntent> META = new MetaClass<>(PDOutputIntent.class, PDOutputIntent::new);

	protected PDOutputIntent(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_OutputIntent;
	}

	/**
	 * The ICC profile stream (/DestOutputProfile), or null.
	 */
	public COSStream cosGetOutputProfile() {
		return cosGetField(DK_DestOutputProfile).asStream();
	}

	/**
	 * The subtype (/S).
	 */
	public COSName getSubtype() {
		return cosGetField(DK_S).asName();
	}
}
