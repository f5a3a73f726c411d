package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;

/**
 * A test on the usage (signature, encryption, authentication) of a certificate.
 */
public interface ICertificateUsageFilter {

	public boolean accept(CertificateUsage usage);
}
