package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An external object (/Type /XObject): a form or an image.
 */
abstract public class PDXObject extends PDObject {

	static public final COSName CN_Type_XObject = COSName.constant("XObject");

	static public final MetaClass<PDXObject> META = new MetaClass<>(PDXObject.class, PDXObject::createAny,
			() -> de.obvara.pdf.cos.COSStream.create(null));

	static protected PDXObject createAny(COSObject object) {
		COSObject subtype = object.asStream() == null ? null : object.asStream().getDict().get(DK_Subtype);
		if (PDImage.CN_Subtype_Image.equals(subtype)) {
			return new PDImage(object);
		}
		if (PDPostScript.CN_Subtype_PS.equals(subtype)) {
			return new PDPostScript(object);
		}
		return new PDForm(object);
	}

	protected PDXObject(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_XObject;
	}

	/**
	 * The prefix of resource names made for this kind of object.
	 */
	public String getResourcePrefix() {
		return "X";
	}
}
