package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.AttributeSigningCertificate;

/**
 * A decoder for the SigningCertificate Attribute version 1. The attribute is
 * defined in RFC2634 - Enhanced Security Services for S/MIME.
 */
public class SigningCertificateV1AttributeDecoder extends
		CommonSigningCertificateAttributeDecoder {

	/**
	 * Creates a SigningCertificate v1 decoder
	 */
	public SigningCertificateV1AttributeDecoder() {
		super();
	}

	/**
	 * Selects the v1 ASN.1 type. All decoding beyond this is shared with the v2 decoder.
	 */
	@Override
	protected ASN1Based.Factory<?> getFactory() {
		return AttributeSigningCertificate.FACTORY;
	}

	/**
	 * The lookup key that separates this v1 decoder from the v2 one.
	 */
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.12";
	}
}
