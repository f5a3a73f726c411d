package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * RevocationValues as specified in RFC 3126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-revocationValues OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 24}
 * 
 * RevocationValues ::= SEQUENCE { 
 *   crlVals            [0] SEQUENCE OF CertificateList OPTIONAL,
 *   ocspVals           [1] SEQUENCE OF BasicOCSPResponse OPTIONAL,
 *   otherRevVals       [2] OtherRevVals OPTIONAL }
 * 
 * OtherRevVals ::= SEQUENCE {
 *   otherRevValType    OBJECT IDENTIFIER,
 *   otherRevVals       ANY DEFINED BY otherRevValType }
 * </pre>
 * 
 */
public class AttributeRevocationValues extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeRevocationValues> {
	}

	static public final String ID = "1.2.840.113549.1.9.16.2.24"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeRevocationValues() {
		super();
	}

	/**
	 * Returns null when there are no values. Only the first value is decoded.
	 */
	public RevocationValues getRevocationValues() {
		if (getAttrValues().size() == 0) {
			return null;
		}
		return RevocationValues.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setRevocationValues(RevocationValues revocationValues) {
		// A null argument leaves any existing value unchanged instead of removing it.
		if (revocationValues != null) {
			setAttrValue(0, revocationValues);
		}
	}
}
