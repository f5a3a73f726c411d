package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * RevocationInfoArchival attribute.
 * 
 * <p>
 * 
 * <pre>
 * adbe-revocationInfoArchival OBJECT IDENTIFIER ::= {adbe(1.2.840.113583) acrobat(1) security(1) 8}
 * 
 * RevocationInfoArchival ::= SEQUENCE {
 *    crl               [0] EXPLICIT SEQUENCE of CRLs  OPTIONAL,
 *    ocsp              [1] EXPLICIT SEQUENCE of OCSPResponse  OPTIONAL,
 *    otherRevInfo      [2] EXPLICIT SEQUENCE of OtherRevInfo OPTIONAL}
 * 
 * CRLs ::= CertificateList
 * 
 * OCSPResponse ::= OCTET STRING
 *    -- as defined in [OCSP]
 * 	
 * OtherRevInfo ::= SEQUENCE {
 *   type                 OBJECT IDENTIFIER,
 *   value                OCTET STRING}
 * </pre>
 * 
 */
public class AttributeRevocationInfoArchival extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeRevocationInfoArchival> {
	}

	static public final String ID = "1.2.840.113583.1.1.8"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeRevocationInfoArchival() {
		super();
	}

	/**
	 * Returns null when the attribute has no values. Only the first value is decoded.
	 */
	public RevocationInfoArchival getRevocationInfoArchival() {
		if (getAttrValues().size() == 0) {
			return null;
		}
		return RevocationInfoArchival.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setRevocationInfoArchival(RevocationInfoArchival revocationValues) {
		// A null argument is ignored, so any existing value stays in place rather than being
		// cleared.
		if (revocationValues != null) {
			setAttrValue(0, revocationValues);
		}
	}
}
