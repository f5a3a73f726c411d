/*
 * A set of digest algorithm identifiers backed by a WrappedASN1Set. add accepts any
 * AlgorithmIdentifier and stores its wrapped object. get turns the element at an index back into a
 * DigestAlgorithmIdentifier through that type's factory. copy and size work on the same set.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Set;
import de.obvara.asn1.common.AlgorithmIdentifier;

import java.io.IOException;

public class DigestAlgorithmIdentifiers extends ASN1Based {

	public static final DigestAlgorithmIdentifiers.Factory FACTORY = new DigestAlgorithmIdentifiers.Factory();

	public static class Factory extends ASN1Based.Factory<DigestAlgorithmIdentifiers> {

		public Factory() {
			super(DigestAlgorithmIdentifiers.class);
		}

		public DigestAlgorithmIdentifiers createTyped(WrappedASN1Object defaultObject) {
			return (DigestAlgorithmIdentifiers) create(defaultObject);
		}

	}

	public DigestAlgorithmIdentifiers(WrappedASN1Set seq) {
		super(seq);
	}

	public DigestAlgorithmIdentifiers() {
		super(new WrappedASN1Set());
	}

	public DigestAlgorithmIdentifiers copy() throws IOException {
		// The copy of the set is cast back to WrappedASN1Set to build the new instance.
		return new DigestAlgorithmIdentifiers((WrappedASN1Set) asn1Set().copy());
	}

	public void add(AlgorithmIdentifier digestAlgorithmIdentifier) {
		asn1Set().add(digestAlgorithmIdentifier.getWrappedObject());
	}

	public DigestAlgorithmIdentifier get(int i) {
		// The index follows the order in which the WrappedASN1Set holds its elements.
		return DigestAlgorithmIdentifier.FACTORY.createTyped(asn1Set().get(i));
	}

	public int size() {
		return asn1Set().size();
	}
}
