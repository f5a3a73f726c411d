package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;

/**
 * CMS IssuerAndSerialNumber: SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }.
 */
public class IssuerAndSerialNumber extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<IssuerAndSerialNumber> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public static IssuerAndSerialNumber create(Name issuer, CertificateSerialNumber serialNumber) {
		IssuerAndSerialNumber result = FACTORY.createNew();
		result.getValueHolder().setChild(0, issuer);
		result.getValueHolder().setChild(1, serialNumber);
		return result;
	}

	public IssuerAndSerialNumber() {
		super();
	}

	public Name getIssuer() {
		return Name.FACTORY.create(getValueHolder().getChild(0));
	}

	public CertificateSerialNumber getSerialNumber() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(1));
	}
}
