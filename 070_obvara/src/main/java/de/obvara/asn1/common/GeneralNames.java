/*
 * Holds a list of general names as an ASN.1 sequence of their wrapped objects.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

public class GeneralNames extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<GeneralNames> {
		public Factory() {
			super(GeneralNames.class);
		}

		public GeneralNames createTyped(WrappedASN1Object asn1) {
			return (GeneralNames) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public GeneralNames() {
		super(new WrappedASN1Sequence());
	}

	public GeneralNames(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public void addName(GeneralName name) {
		// Appends the name's wrapped object itself, so the GeneralName wrapper is not kept in the
		// list.
		asn1Sequence().add(name.getWrappedObject());
	}

	public GeneralName getName(int index) {
		return GeneralName.FACTORY.createTyped(asn1Sequence().get(index));
	}

	public GeneralName[] getNames() {
		// Sizes the array from size() and re-wraps each entry through getName, so an empty
		// sequence yields an empty array.
		GeneralName[] result = new GeneralName[size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getName(i);
		}
		return result;
	}

	public int size() {
		return asn1Sequence().size();
	}
}
