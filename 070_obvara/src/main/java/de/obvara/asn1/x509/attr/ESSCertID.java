/*
 * Reads and writes a certificate identifier held as a SEQUENCE whose first element may be a hash
 * algorithm identifier, followed by the certificate hash and the issuer-and-serial structure.
 * containsHashAlgorithm checks for that leading element again on every access, and the index
 * methods shift positions to match. Getters and setters therefore work on both layouts.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

/**
 * Class to represent a "hash" and an "issuer and serial number" of a
 * certificate for use in attributes
 * 
 * 
 */
public class ESSCertID extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<ESSCertID> {

		public Factory() {
			super(ESSCertID.class);
		}
	}

	public static final Factory FACTORY = new Factory();

	public ESSCertID() {
		super(new WrappedASN1Sequence());
	}

	public ESSCertID(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	protected boolean containsHashAlgorithm() {
		WrappedASN1Object hashAlg = asn1Sequence().get(0);
		return (hashAlg != null && hashAlg.isSequence());
	}

	protected String defaultHashAlgorithmOID() {
		return "1.3.14.3.2.26"; //$NON-NLS-1$
	}

	public byte[] getCertHash() {
		return ((WrappedASN1OctetString) asn1Sequence().get(indexCertHash()))
				.getOctets();
	}

	public String getHashAlgorithmOID() {
		WrappedASN1Object seq = asn1Sequence().get(indexHashAlgorithm());
		// When element 0 is not a SEQUENCE, no algorithm is stored and the class-specific default
		// OID is reported instead.
		if (!seq.isSequence()) {
			return defaultHashAlgorithmOID();
		} else {
			return AlgorithmIdentifier.FACTORY.createTyped(seq).getAlgorithm();
		}
	}

	public IssuerSerial getIssuerSerial() {
		return IssuerSerial.FACTORY.createTyped(asn1Sequence().get(
				indexIssuerSerial()));
	}

	/**
	 * With a leading algorithm SEQUENCE the layout is [alg, hash, issuerSerial], giving hash index
	 * 1 and issuerSerial index 2. Without it, [hash, issuerSerial] gives 0 and 1.
	 */
	protected int indexCertHash() {
		return containsHashAlgorithm() ? 1 : 0;
	}

	protected int indexHashAlgorithm() {
		return 0;
	}

	protected int indexIssuerSerial() {
		return containsHashAlgorithm() ? 2 : 1;
	}

	public void setCertHash(byte[] hash) {
		asn1Sequence().set(indexCertHash(), new WrappedASN1OctetString(hash));
	}

	public void setIssuerSerial(IssuerSerial serial) {
		asn1Sequence().set(indexIssuerSerial(), serial.getWrappedObject());
	}
}
