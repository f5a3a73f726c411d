package de.obvara.asn1.x509;

import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;

/**
 * X.509 Certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }.
 */
public class Certificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Certificate> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public Certificate() {
		super();
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return IssuerAndSerialNumber.create(getIssuerName(), getSerialNumber());
	}

	public Name getIssuerName() {
		return getTBSCertificate().getIssuer();
	}

	public CertificateSerialNumber getSerialNumber() {
		return getTBSCertificate().getSerialNumber();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public byte[] getSignatureValue() {
		return ASN1BitString.getInstance(getValueHolder().getChild(2).toASN1Primitive()).getOctets();
	}

	public TBSCertificate getTBSCertificate() {
		return TBSCertificate.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
		getValueHolder().setChild(1, algorithmIdentifier);
	}

	public void setSignatureValue(byte[] signatureValue) {
		getValueHolder().setChild(2, new DERBitString(signatureValue));
	}

	public void setTBSCertificate(TBSCertificate tbsCertificate) {
		getValueHolder().setChild(0, tbsCertificate);
	}
}
