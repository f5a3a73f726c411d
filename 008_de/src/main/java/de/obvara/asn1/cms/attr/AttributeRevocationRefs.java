package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * RevocationRefs as specified in RFC 3126.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-ets-revocationRefs OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 smime(16) id-aa(2) 22}
 * 
 * RevocationRefs ::= SEQUENCE OF CrlOcspRef
 * 
 * CrlOcspRef ::= SEQUENCE {
 *   crlids    [0] CRLListID OPTIONAL,
 *   ocspids   [1] OcspListID OPTIONAL,
 *   otherRev  [2] OtherRevRefs OPTIONAL }
 * 
 * CRLListID ::= SEQUENCE  {
 *   crls       SEQUENCE OF CrlValidatedID }
 * 
 * CrlValidatedID ::= SEQUENCE {
 *   CrlIdentifier,
 *   crlHash OtherHash OPTIONAL }
 * 	  
 * CrlIdentifier ::= SEQUENCE {
 *   crlissuer     Name,
 *   crlIssuedTime GeneralizedTime,
 *   crlNumber     INTEGER OPTIONAL }
 * 
 * OcspListID ::= SEQUENCE {
 *   ocspResponses  SEQUENCE OF OcspResponsesID }
 * 
 * OcspResponsesID ::= SEQUENCE {
 *   ocspIdentifier  OcspIdentifier,
 *   ocspRepHash     OtherHash OPTIONAL }
 * 
 * OcspIdentifier ::= SEQUENCE {
 *   ocspResponderID  ResponderID,
 *   --As in OCSP response data
 *   producedAt GeneralizedTime
 *   --As in OCSP response data }
 * 
 * OtherRevRefs ::= SEQUENCE {
 *   revRefType OBJECT IDENTIFIER,
 *   revRefs ANY DEFINED BY revRefType}
 * </pre>
 * 
 */
public class AttributeRevocationRefs extends Attribute {

	/**
	 * Only the attribute type is managed here. Values go through the inherited Attribute methods.
	 */
	static public class Factory extends Attribute.Factory<AttributeRevocationRefs> {
	}

	/**
	 * The id-aa-ets-revocationRefs identifier, the same one given in the class comment.
	 */
	static public final String ID = "1.2.840.113549.1.9.16.2.22"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeRevocationRefs() {
		super();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
