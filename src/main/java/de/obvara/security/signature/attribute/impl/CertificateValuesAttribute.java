/*
 * Holds the certificates embedded in a signature as a fixed array and always reports the
 * certificate values OID.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;

/**
 * A plain {@link ICertificateValuesAttribute}.
 */
public class CertificateValuesAttribute implements ICertificateValuesAttribute {

	private final IX509PublicKeyCertificate[] certificates;

	public CertificateValuesAttribute(IX509PublicKeyCertificate[] certificates) {
		super();
		// Null becomes an empty array, so getCertificateValues never returns null; a non-null
		// array is stored as given, not copied.
		this.certificates = certificates == null ? new IX509PublicKeyCertificate[0] : certificates;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificateValues() {
		return certificates;
	}

	@Override
	public String getOID() {
		return OID;
	}
}
