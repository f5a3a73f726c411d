package de.obvara.asn1.x509.attr;

import de.obvara.asn1.basic.ASN1BasedObject;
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

	static public class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(SigningCertificateV2.class);
		}

		/**
		 * Declared return type is the base class, but the cast guarantees a SigningCertificateV2
		 * instance.
		 */
		public SigningCertificate createTyped(WrappedASN1Object wrappedObject) {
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
	protected ASN1BasedObject.Factory getFactory() {
		// Makes the inherited getCert and getCerts yield ESSCertIDv2 instances.
		return ESSCertIDv2.FACTORY;
	}

}
