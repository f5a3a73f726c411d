/*
 * Gives the signature algorithm its own type over the shared AlgorithmIdentifier structure, built
 * from an identifier string or from an existing sequence. Its factory casts the result of the base
 * create to this subtype, so callers that read a signature algorithm get this class back.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier {

	/**
	 * A factory for typed instances of {@link SignatureAlgorithmIdentifier}.
	 */
	public static final SignatureAlgorithmIdentifier.Factory FACTORY = new SignatureAlgorithmIdentifier.Factory();

	public SignatureAlgorithmIdentifier(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	public SignatureAlgorithmIdentifier(String aOid) {
		super(aOid);
	}

	/**
	 * A typed factory for the class {@link SignatureAlgorithmIdentifier}.
	 */
	public static class Factory extends ASN1Based.Factory<SignatureAlgorithmIdentifier> {
		public Factory() {
			super(SignatureAlgorithmIdentifier.class);
		}

		public SignatureAlgorithmIdentifier createTyped(WrappedASN1Object asn1Object) {
			return (SignatureAlgorithmIdentifier) create(asn1Object);
		}
	}
}
