package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * The certificate values embedded in a signature.
 */
public interface ICertificateValuesAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.23";

	public IX509PublicKeyCertificate[] getCertificateValues();
}
