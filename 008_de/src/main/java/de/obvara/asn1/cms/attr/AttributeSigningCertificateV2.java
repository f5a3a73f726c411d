package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * AttributeSigningCertificateV2 as specified in RFC 5035.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-signingCertificateV2 OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs9(9) smime(16) id-aa(2) 47}
 * SigningCertificate ::= SEQUENCE {
 *   certs                  SEQUENCE OF ESSCertIDv2,
 *   policies               SEQUENCE OF PolicyInformation OPTIONAL}
 * ESSCertIDv2 ::=  SEQUENCE {
 *   hashAlgorithm            AlgorithmIdentifier
 *     DEFAULT {algorithm id-sha256},
 *   certHash                 Hash,
 *   issuerSerial             IssuerSerial OPTIONAL
 * }
 * 
 * Hash ::= OCTET STRING
 * </pre>
 * 
 */
public class AttributeSigningCertificateV2 extends AttributeSigningCertificate {

	static public class Factory extends AttributeSigningCertificate.Factory<AttributeSigningCertificateV2> {
	}

	/**
	 * This is the id-aa identifier with ".47" appended: 1.2.840.113549.1.9.16.2.47.
	 */
	static public final String ID = PKCSObjectIdentifiers.id_aa + ".47"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeSigningCertificateV2() {
		super();
	}

	@Override
	protected ASN1Based.Factory<?> getFactory() {
		return SigningCertificateV2.FACTORY;
	}

	@Override
	protected void initializeAfterCreateNew() {
		// The superclass sets the V1 identifier first, so this call must come after it to leave
		// the V2 identifier in place.
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
