package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Primitive;

/**
 * Wraps one primitive. The text comes from its stringValue, so the constructor accepts any
 * primitive, not just one string type.
 */
public class DirectoryString extends ASN1BasedObject {
	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(DirectoryString.class);
		}

		public DirectoryString createTyped(WrappedASN1Object asn1) {
			return (DirectoryString) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public DirectoryString(WrappedASN1Primitive asn1Primitive) {
		super(asn1Primitive);
	}

	public String getString() {
		return asn1Primitive().stringValue();
	}
}
