package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;

import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * Accepts exactly the given certificate: the same object or one with the same DER encoding.
 */
public class X509CertificateSelectorIdentity extends CommonX509CertificateFilter {

	private final IX509Certificate certificate;

	public X509CertificateSelectorIdentity(IX509Certificate certificate) {
		super(null);
		this.certificate = certificate;
	}

	/**
	 * A certificate whose encoding cannot be read is not accepted.
	 */
	public boolean accept(IX509Certificate candidate) {
		if (candidate == certificate) {
			return true;
		}
		if (candidate == null || certificate == null) {
			return false;
		}
		try {
			return Arrays.equals(certificate.getEncoded(), candidate.getEncoded());
		} catch (CertificateEncodingException e) {
			return false;
		}
	}

	public boolean isX509NonRepudiation() {
		return false;
	}
}
