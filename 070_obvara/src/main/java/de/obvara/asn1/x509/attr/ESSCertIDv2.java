/*
 * Extends the certificate identifier with its own default hash algorithm OID and a setter that
 * writes an explicit algorithm identifier into element 0.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

/**
 * Class to represent a "hash" and an "issuer and serial number" of a
 * certificate for use in attribute
 * 
 */
public class ESSCertIDv2 extends ESSCertID {

	public static final Factory FACTORY = new Factory();

	static public class Factory extends ASN1Based.Factory<ESSCertIDv2> {

		public Factory() {
			super(ESSCertIDv2.class);
		}
	}

	public ESSCertIDv2() {
	}

	public ESSCertIDv2(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	protected boolean containsHashAlgorithm() {
		WrappedASN1Object hashAlg = asn1Sequence().get(0);
		return (hashAlg != null && hashAlg.isSequence());
	}

	@Override
	protected String defaultHashAlgorithmOID() {
		return "2.16.840.1.101.3.4.2.1"; //$NON-NLS-1$
	}

	public void setHashAlgorithmOID(String oid) {
		WrappedASN1Object seq = new AlgorithmIdentifier(oid)
				.getWrappedObject();
		// Replaces an existing identifier, otherwise inserts one at the front. Once element 0 is a
		// SEQUENCE, containsHashAlgorithm reports true and the hash and issuerSerial indices each
		// move up by one, e.g. hash from 0 to 1.
		if (containsHashAlgorithm()) {
			asn1Sequence().set(indexHashAlgorithm(), seq);
		} else {
			asn1Sequence().insert(indexHashAlgorithm(), seq);
		}
	}
}
