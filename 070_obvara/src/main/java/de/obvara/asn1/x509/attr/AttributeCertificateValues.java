/*
 * Attribute whose first value is read as CertificateValues; the no-argument constructor builds an
 * empty attribute typed with ID.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

/**
 * The certificate-values attribute.
 */
public class AttributeCertificateValues extends Attribute {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateValues> {
		public Factory() {
			super(AttributeCertificateValues.class);
		}

		public AttributeCertificateValues createTyped(WrappedASN1Object object) {
			return (AttributeCertificateValues) create(object);
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.23";

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateValues(WrappedASN1Sequence s) {
		super(s);
	}

	public AttributeCertificateValues() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public CertificateValues getCertificateValues() {
		// An attribute with no values yields null rather than failing in getAttrValue(0). Only the
		// first value is read and later ones are ignored.
		if (getAttrValues().size() == 0) {
			return null;
		}
		return CertificateValues.FACTORY
				.create(getAttrValue(0));
	}

}
