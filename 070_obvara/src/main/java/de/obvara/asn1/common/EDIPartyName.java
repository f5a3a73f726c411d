/*
 * Reads the two name fields of an EDI party name out of a wrapped ASN.1 sequence and returns each
 * one as a DirectoryString.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

public class EDIPartyName extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<EDIPartyName> {
		public Factory() {
			super(EDIPartyName.class);
		}

		public EDIPartyName createTyped(WrappedASN1Object asn1) {
			return (EDIPartyName) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public EDIPartyName() {
		this(new WrappedASN1Sequence());
	}

	public EDIPartyName(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public DirectoryString getNameAssigner() {
		// Both getters pass 0 as the first argument and the field's tag number as the second (0
		// here, 1 for the party name). They then wrap the object found with
		// DirectoryString.FACTORY.
		WrappedASN1Object obj = asn1Sequence().getNextTagged(0, 0);
		return DirectoryString.FACTORY.createTyped(obj);
	}

	public DirectoryString getPartyName() {
		WrappedASN1Object obj = asn1Sequence().getNextTagged(0, 1);
		return DirectoryString.FACTORY.createTyped(obj);
	}
}
