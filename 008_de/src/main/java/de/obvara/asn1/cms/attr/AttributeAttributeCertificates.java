/*
 * Wraps an attribute whose type is set to ID on creation and whose values are attribute
 * certificates. Each certificate is added as one attribute value and read back by wrapping each
 * value holder with AttributeCertificate.FACTORY.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Attribute holding a list of attribute certificates.
 * 
 * <p>
 * 
 * <pre>
 * AttributeCertificateV1 ::= SEQUENCE {
 *      acinfo               AttributeCertificateInfoV1, 
 *      signatureAlgorithm   AlgorithmIdentifier, 
 *      signatureValue       BIT STRING }
 * 
 * AttributeCertificateV2 ::= AttributeCertificate
 * </pre>
 * 
 */
public class AttributeAttributeCertificates extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeAttributeCertificates> {
	}

	static public final String ID = "2.5.4.58"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeAttributeCertificates() {
		super();
	}

	public void addAttributeCertificate(AttributeCertificate attributeCertificate) {
		addAttrValue(attributeCertificate);
	}

	public List<AttributeCertificate> getAttributeCertificates() {
		ASN1ValueHolder attributeCertificatesHolder = getAttrValues();
		// With no values holder the result is the immutable empty list, whereas otherwise a new
		// modifiable ArrayList is returned.
		if (attributeCertificatesHolder == null) {
			return Collections.emptyList();
		}
		// Presized to the number of values; list order follows value order.
		List<AttributeCertificate> list = new ArrayList<AttributeCertificate>(attributeCertificatesHolder.size());
		for (int i = 0; i < attributeCertificatesHolder.size(); i++) {
			ASN1ValueHolder attributeCertificateHolder = attributeCertificatesHolder.getChild(i);
			list.add(AttributeCertificate.FACTORY.create(attributeCertificateHolder));
		}
		return list;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setAttributeCertificates(List<AttributeCertificate> attributeCertificates) {
		// Existing values are removed first, so the list replaces rather than extends them. A null
		// list throws NullPointerException after the clear, leaving no values.
		clearAttrValue();
		for (AttributeCertificate attributeCertificate : attributeCertificates) {
			addAttributeCertificate(attributeCertificate);
		}
	}
}
