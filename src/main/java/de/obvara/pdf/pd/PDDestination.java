package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;

/**
 * A destination: explicit (an array) or named (a name or string looked up in the document).
 */
abstract public class PDDestination extends PDObject {

	static public final MetaClass<PDDestination> META = new MetaClass<>(PDDestination.class,
			PDDestination::createAny, COSArray::create);

	static protected PDDestination createAny(COSObject object) {
		if (object.asArray() != null) {
			return new PDExplicitDestination(object);
		}
		if (object.asDictionary() != null && object.asDictionary().get(PDActionGoTo.DK_D).asArray() != null) {
			return new PDExplicitDestination(object.asDictionary().get(PDActionGoTo.DK_D));
		}
		return new PDNamedDestination(object);
	}

	protected PDDestination(COSObject object) {
		super(object);
	}

	/**
	 * The explicit destination this one stands for in doc, or null.
	 */
	abstract public PDExplicitDestination getResolvedDestination(PDDocument doc);
}
