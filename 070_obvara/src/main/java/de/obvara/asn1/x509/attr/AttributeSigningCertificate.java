/*
 * Attribute holding one or more signing-certificate values, each converted on demand by the
 * factory that getFactory returns. The count and list methods both index into the attribute
 * values, so getSigningCertificates returns one element per value, in order.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The ESS signing-certificate attribute.
 */
public class AttributeSigningCertificate extends Attribute {

	public static class Factory extends ASN1Based.Factory<AttributeSigningCertificate> {
		public Factory() {
			super(AttributeSigningCertificate.class);
		}

		public AttributeSigningCertificate createTyped(WrappedASN1Object object) {
			return (AttributeSigningCertificate) create(object);
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.12";

	public static final Factory FACTORY = new Factory();

	public AttributeSigningCertificate() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeSigningCertificate(WrappedASN1Sequence attrValues) {
		super(attrValues);
	}

	public void addSigningCertificate(SigningCertificate signingCertificate) {
		addAttrValue(signingCertificate.getWrappedObject());
	}

	/**
	 * Subclasses override this so their values are read with a different certificate type while
	 * the index, count and list logic below is reused.
	 */
	protected ASN1Based.Factory<?> getFactory() {
		return SigningCertificate.FACTORY;
	}

	public SigningCertificate getSigningCertificate(int index) {
		// Whatever getFactory returns must produce a SigningCertificate, otherwise this cast
		// throws ClassCastException.
		return (SigningCertificate) getFactory().create(this.getAttrValue(index));
	}

	public int getSigningCertificateCount() {
		return getAttrValues().size();
	}
	
	public List<SigningCertificate> getSigningCertificates() {
		List<SigningCertificate> result = new ArrayList(getSigningCertificateCount());
		for (int i = 0; i < getSigningCertificateCount(); i++) {
			result.add(getSigningCertificate(i));
		}
		return result;
	}
}
