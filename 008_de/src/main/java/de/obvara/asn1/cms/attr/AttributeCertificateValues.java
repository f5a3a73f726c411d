package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * CertificateValues as specified in RFC 3126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-certValues OBJECT IDENTIFIER ::= {iso(1)member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 23}
 * CertificateValues ::= SEQUENCE OF Certificate
 * </pre>
 * 
 */
public class AttributeCertificateValues extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeCertificateValues> {
	}

	static public final String ID = "1.2.840.113549.1.9.16.2.23"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeCertificateValues() {
		super();
	}

	/**
	 * Returns null when the attribute has no values. Only the first value is read; any further
	 * values are ignored.
	 */
	public CertificateValues getCertificateValues() {
		if (getAttrValues().size() == 0) {
			return null;
		}
		return CertificateValues.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		// New instances get this attribute's identifier as their type.
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
