package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

/**
 * A filter that accepts every certificate.
 */
public class AllCertificateFilter implements IX509CertificateFilter {

	/**
	 * The shared instance, the default filter of certificate lookups.
	 */
	public static final AllCertificateFilter UNIQUE = new AllCertificateFilter();

	protected AllCertificateFilter() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate certificate) {
		return true;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}
}
