/*
 * URI action wrapper. A new action gets /S /URI, and the address is read from and written to the
 * /URI string entry.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A URI action.
 */
public class PDActionURI extends PDAction {

	static public final COSName CN_ActionType_URI = COSName.constant("URI");

	/**
	 * The same name serves as the /S value above and as the entry key here.
	 */
	static public final COSName DK_URI = COSName.constant("URI");

	static public final MetaClass<PDActionURI> META = new MetaClass<>(PDActionURI.class, PDActionURI::new);

	protected PDActionURI(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_URI;
	}

	public String getURI() {
		return getFieldString(DK_URI, null);
	}

	public void setURI(String uri) {
		cosSetField(DK_URI, uri == null ? null : COSString.create(uri));
	}
}
