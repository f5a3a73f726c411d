/*
 * Filters principals by exact certificate identity: the constructor encodes the given certificate
 * once, and accept compares each X.509 principal's encoded certificate byte for byte.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;

import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * Accepts the X.509 principals whose certificate is the given certificate (same encoding).
 */
public class CertificateIdentityPrincipalFilter implements IPrincipalFilter {

	private final byte[] encoded;

	public CertificateIdentityPrincipalFilter(IX509Certificate certificate) {
		try {
			// A certificate that cannot be encoded fails construction rather than giving a filter
			// that matches nothing.
			this.encoded = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new IllegalArgumentException("certificate cannot be encoded", e);
		}
	}

	@Override
	public boolean accept(IPrincipal principal) {
		if (!(principal instanceof IX509Principal)) {
			return false;
		}
		try {
			byte[] candidate = ((IX509Principal) principal).getEncodedCertificate();
			return candidate != null && Arrays.equals(encoded, candidate);
		} catch (CertificateEncodingException e) {
			// A principal whose certificate cannot be encoded is rejected instead of failing the
			// whole filtering.
			return false;
		}
	}
}
