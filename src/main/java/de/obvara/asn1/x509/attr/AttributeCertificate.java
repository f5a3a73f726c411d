package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1BitString;

/**
 * X.509 AttributeCertificate (RFC 5755): SEQUENCE { acinfo AttributeCertificateInfo,
 * signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING }.
 */
public class AttributeCertificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeCertificate> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificate() {
		super();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public byte[] getSignatureValue() {
		return ASN1BitString.getInstance(getValueHolder().getChild(2).toASN1Primitive()).getOctets();
	}
}
