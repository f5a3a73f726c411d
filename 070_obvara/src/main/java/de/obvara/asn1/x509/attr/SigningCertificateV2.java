package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * A collection of signing certificates identified by ESSCertIDv2.
 * 
 * SigningCertificateV2 ::= SEQUENCE {
 *         certs        SEQUENCE OF ESSCertIDv2,
 *         policies     SEQUENCE OF PolicyInformation OPTIONAL }
 * 
 * 
 */
public class SigningCertificateV2 extends SigningCertificate {

	static public class Factory extends ASN1Based.Factory<SigningCertificateV2> {

		public Factory() {
			super(SigningCertificateV2.class);
		}

		public SigningCertificateV2 createTyped(WrappedASN1Object wrappedObject) {
			return (SigningCertificateV2) create(wrappedObject);
		}
	}

	/**
	 * The factory for creating instances of this class.
	 */
	public static final Factory FACTORY = new Factory();

	public SigningCertificateV2() {
		super();
	}

	public SigningCertificateV2(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	@Override
	protected ASN1Based.Factory<?> getFactory() {
		// Makes the inherited getCert and getCerts yield ESSCertIDv2 instances.
		return ESSCertIDv2.FACTORY;
	}

}
