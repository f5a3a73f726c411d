package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * AttributeSigningCertificate as specified in RFC 2634.
 * 
 * <p>
 * 
 * <pre>
 * id-aa-signingCertificate OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs9(9) smime(16) id-aa(2) 12}
 * SigningCertificate ::= SEQUENCE {
 *  certs                  SEQUENCE OF ESSCertID,
 *  policies               SEQUENCE OF PolicyInformation OPTIONAL}
 * ESSCertID ::=  SEQUENCE {
 *  certHash                 Hash,
 *  issuerSerial             IssuerSerial OPTIONAL}
 * Hash ::= OCTET STRING -- SHA1 hash of entire certificate
 * IssuerSerial ::= SEQUENCE {
 *   issuer                   GeneralNames,
 *   serialNumber             CertificateSerialNumber}
 * </pre>
 * 
 */
public class AttributeSigningCertificate extends Attribute {

	/**
	 * The factory is generic so the V2 subclass can reuse it for its own type.
	 */
	static public class Factory<T extends AttributeSigningCertificate> extends Attribute.Factory<T> {
	}

	/**
	 * This is the id-aa identifier with ".12" appended: 1.2.840.113549.1.9.16.2.12.
	 */
	static public final String ID = PKCSObjectIdentifiers.id_aa + ".12"; //$NON-NLS-1$

	static final public Factory<AttributeSigningCertificate> FACTORY = new Factory<AttributeSigningCertificate>();

	public AttributeSigningCertificate() {
		super();
	}

	public void addSigningCertificate(SigningCertificate signingCertificate) {
		addAttrValue(signingCertificate);
	}

	/**
	 * Subclasses override this to decode values with a different structure through the same
	 * accessors below.
	 */
	protected ASN1Based.Factory<?> getFactory() {
		return SigningCertificate.FACTORY;
	}

	public SigningCertificate getSigningCertificate(int index) {
		// The cast requires the factory's product to be a SigningCertificate; anything else throws
		// ClassCastException.
		return (SigningCertificate) getFactory().create(getAttrValue(index));
	}

	/**
	 * One signing certificate per attribute value.
	 */
	public int getSigningCertificateCount() {
		return getAttrValues().size();
	}

	public List<SigningCertificate> getSigningCertificates() {
		List<SigningCertificate> result = new ArrayList<SigningCertificate>(getSigningCertificateCount());
		for (int i = 0; i < getSigningCertificateCount(); i++) {
			result.add(getSigningCertificate(i));
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
