package de.obvara.security.signature.attribute;

/**
 * The signing certificate attribute (SigningCertificate / SigningCertificateV2): the first entry
 * references the signer certificate.
 */
public interface ISigningCertificateAttribute extends IAttribute {

	public static final String OID_V1 = "1.2.840.113549.1.9.16.2.12";

	public static final String OID_V2 = "1.2.840.113549.1.9.16.2.47";

	public ISigningCertificate[] getSigningCertificates();
}
