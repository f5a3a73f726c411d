/*
 * Carries a non-empty array of certificates as a signature attribute reported under a fixed OID.
 * The array is stored and returned as given.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class CertificateValuesAttribute implements ICertificateValuesAttribute {

	private final IX509PublicKeyCertificate[] certificates;

	/**
	 * 
	 * @param certificates
	 *            not empty array of IX509PublicKeyCertificate
	 */
	public CertificateValuesAttribute(IX509PublicKeyCertificate[] certificates) {
		// These checks run only when assertions are enabled.
		assert certificates != null;
		assert certificates.length > 0;

		this.certificates = certificates;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

	public IX509PublicKeyCertificate[] getCertificateValues() {
		return certificates;
	}

}
