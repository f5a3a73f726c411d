package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * SignerAttribute as specified in RFC 5126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-signerAttr OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 18 }
 * 
 * SignerAttribute ::= SEQUENCE OF CHOICE {
 *   claimedAttributes [0] ClaimedAttributes,
 *   certifiedAttributes [1] CertifiedAttributes }
 * 
 * ClaimedAttributes ::= SEQUENCE OF Attribute
 * 
 * CertifiedAttributes ::= AttributeCertificate -- as defined in [1]
 * </pre>
 * 
 */
public class AttributeSignerAttributes extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeSignerAttributes> {
	}

	static public final String ID = "1.2.840.113549.1.9.16.2.18"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeSignerAttributes() {
		super();
	}

	/**
	 * Returns null when there are no values. Only the first value is decoded.
	 */
	public SignerAttribute getSignerAttribute() {
		if (getAttrValues().size() == 0) {
			return null;
		}
		return SignerAttribute.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setSignerAttribute(SignerAttribute signerAttribute) {
		// A null argument is ignored and leaves the current value untouched.
		if (signerAttribute != null) {
			setAttrValue(0, signerAttribute);
		}
	}
}
