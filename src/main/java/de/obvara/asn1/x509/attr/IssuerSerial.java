package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.CertificateSerialNumber;

/**
 * IssuerSerial (RFC 5755, ESS): SEQUENCE { issuer GeneralNames, serial CertificateSerialNumber,
 * issuerUID UniqueIdentifier OPTIONAL }.
 */
public class IssuerSerial extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<IssuerSerial> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public IssuerSerial() {
		super();
	}

	public GeneralNames getIssuer() {
		return GeneralNames.FACTORY.create(getValueHolder().getChild(0));
	}

	public CertificateSerialNumber getSerial() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setIssuer(GeneralNames issuer) {
		getValueHolder().setChild(0, issuer);
	}

	public void setSerial(CertificateSerialNumber serial) {
		getValueHolder().setChild(1, serial);
	}
}
