package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.AttributeSigningCertificateV2;

/**
 * A decoder for the SigningCertificate Attribute version 2. The attribute is
 * defined in RFC5035 - Enhanced Security Services for S/MIME.
 */
public class SigningCertificateV2AttributeDecoder extends
		CommonSigningCertificateAttributeDecoder {

	/**
	 * Creates a SigningCertificate v2 decoder
	 */
	public SigningCertificateV2AttributeDecoder() {
		super();
	}

	/**
	 * Selects the v2 ASN.1 type. All decoding beyond this is shared with the v1 decoder.
	 */
	@Override
	protected ASN1Based.Factory<?> getFactory() {
		return AttributeSigningCertificateV2.FACTORY;
	}

	/**
	 * The lookup key that separates this v2 decoder from the v1 one.
	 */
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.47";
	}
}
