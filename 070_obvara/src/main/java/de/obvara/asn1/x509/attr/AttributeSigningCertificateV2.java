/*
 * Signing-certificate-v2 attribute that inherits every accessor and only swaps in
 * SigningCertificateV2.FACTORY, so values are parsed as the v2 type.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * The ESS signing-certificate-v2 attribute.
 */
public class AttributeSigningCertificateV2 extends AttributeSigningCertificate {

	public static class Factory extends ASN1Based.Factory<AttributeSigningCertificateV2> {
		public Factory() {
			super(AttributeSigningCertificateV2.class);
		}

		public AttributeSigningCertificateV2 createTyped(WrappedASN1Object object) {
			return (AttributeSigningCertificateV2) create(object);
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.47";

	public static final Factory FACTORY = new Factory();

	public AttributeSigningCertificateV2() {
		super(new WrappedASN1Sequence());
		// Calling the parent's sequence constructor skips its no-argument constructor, so the
		// parent's ID is never written and only this class's ID becomes the type.
		setAttrType(ID);
	}

	public AttributeSigningCertificateV2(WrappedASN1Sequence attrValues) {
		super(attrValues);
	}

	@Override
	protected ASN1Based.Factory<?> getFactory() {
		return SigningCertificateV2.FACTORY;
	}
	
}
