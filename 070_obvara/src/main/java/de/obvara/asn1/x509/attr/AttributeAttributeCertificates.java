/*
 * Wraps an Attribute whose values are attribute certificates, converting between the raw wrapped
 * values and AttributeCertificate objects. The no-argument constructor starts from an empty
 * sequence and stamps ID as the type, while the sequence constructor keeps whatever the given
 * sequence already holds.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1AbstractList;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An attribute holding attribute certificates.
 */
public class AttributeAttributeCertificates extends Attribute {

	public static class Factory extends ASN1Based.Factory<AttributeAttributeCertificates> {
		public Factory() {
			super(AttributeAttributeCertificates.class);
		}

		public AttributeAttributeCertificates createTyped(WrappedASN1Object object) {
			return (AttributeAttributeCertificates) create(object);
		}
	}

	public static final String ID = "2.5.4.58";

	public static final Factory FACTORY = new Factory();

	public AttributeAttributeCertificates() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeAttributeCertificates(WrappedASN1Sequence s) {
		super(s);
	}

	public void addAttributeCertificate(AttributeCertificate cert) {
		addAttrValue(cert.getWrappedObject());
	}

	public List<AttributeCertificate> getAttributeCertificates() {
		// The values are re-wrapped and cast to a list; if that yields null, an empty immutable
		// list is returned instead of null.
		WrappedASN1AbstractList values = (WrappedASN1AbstractList) WrappedASN1Object.create(getAttrValues());
		if (values == null) {
			return Collections.emptyList();
		}
		List<AttributeCertificate> result = new ArrayList(
				values.size());
		for (int i = 0; i < values.size(); i++) {
			WrappedASN1Object wrappedObject = values.get(i);
			AttributeCertificate cert = AttributeCertificate.FACTORY
					.createTyped(wrappedObject);
			result.add(cert);
		}
		return result;
	}

	public void setAttributeCertificates(List<AttributeCertificate> attributeCertificates) {
		// Existing values are cleared first, so the given list replaces the values rather than
		// appending to them; an empty list leaves the attribute with no values.
		this.clearAttrValue();
		for (AttributeCertificate attributeCertificate : attributeCertificates) {
			addAttributeCertificate(attributeCertificate);
		}
	}

}
