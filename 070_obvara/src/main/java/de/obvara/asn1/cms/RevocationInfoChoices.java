package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1AbstractList;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Set;

import java.io.IOException;

/**
 * Set of revocation information entries. Only a presence check is offered; the entries are not
 * exposed one by one.
 */
public class RevocationInfoChoices extends ASN1Based {

	/**
	 * A factory for typed instances of {@link RevocationInfoChoices}.
	 */
	public static final RevocationInfoChoices.Factory FACTORY = new RevocationInfoChoices.Factory();

	public RevocationInfoChoices() {
		this(new WrappedASN1Set());
	}

	public RevocationInfoChoices(WrappedASN1Set asn1Object) {
		super(asn1Object);
	}

	@Override
	public RevocationInfoChoices copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public boolean isTypeOtherPresent() {
		// A new instance wraps a set; one read as the implicitly tagged crls of a SignedData wraps
		// a sequence.
		return ((WrappedASN1AbstractList) getWrappedObject()).getNextTagged(0, 1) != null;
	}

	/**
	 * A typed factory for the class {@link RevocationInfoChoices}.
	 */
	public static class Factory extends ASN1Based.Factory<RevocationInfoChoices> {
		public Factory() {
			super(RevocationInfoChoices.class);
		}

		public RevocationInfoChoices createTyped(WrappedASN1Object asn1Object) {
			return (RevocationInfoChoices) create(asn1Object);
		}
	}
}
