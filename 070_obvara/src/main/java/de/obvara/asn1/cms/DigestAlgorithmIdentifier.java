/*
 * An AlgorithmIdentifier subtype with its own factory, used for digest algorithms in DigestedData
 * and DigestAlgorithmIdentifiers. The string constructor passes the id to the parent, and the
 * sequence constructor wraps a parsed structure.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

public class DigestAlgorithmIdentifier extends AlgorithmIdentifier {

	public static final DigestAlgorithmIdentifier.Factory FACTORY = new DigestAlgorithmIdentifier.Factory();

	public static class Factory extends ASN1Based.Factory<DigestAlgorithmIdentifier> {

		public Factory() {
			super(DigestAlgorithmIdentifier.class);
		}

		public DigestAlgorithmIdentifier createTyped(WrappedASN1Object defaultObject) {
			// Only casts what the inherited create returns.
			return (DigestAlgorithmIdentifier) create(defaultObject);
		}

	}

	public DigestAlgorithmIdentifier(String id) {
		super(id);
	}

	public DigestAlgorithmIdentifier(WrappedASN1Sequence seq) {
		super(seq);
	}

}
