/*
 * Reads an other-name structure from an existing ASN.1 sequence, where slot 0 is the type
 * identifier and slot 1 is the value.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

public class OtherName extends ASN1BasedObject {
	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(OtherName.class);
		}

		public OtherName createTyped(WrappedASN1Object asn1) {
			return (OtherName) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public OtherName(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public String getTypeId() {
		return ((WrappedASN1Identifier) asn1Sequence().get(0)).getId();
	}

	public WrappedASN1Object getValue() {
		// Returns slot 1 as the raw wrapped object, leaving it to the caller to interpret
		// according to getTypeId.
		return asn1Sequence().get(1);
	}
}
