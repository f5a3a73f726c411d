package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

/**
 * Base of the certificate providers: a certificate is contained if a lookup of all certificates
 * yields an equal one.
 */
public abstract class CommonCertificateProvider implements ICertificateProvider {

	protected CommonCertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		for (Iterator<IX509Certificate> it = lookupCertificates(AllCertificateFilter.UNIQUE); it.hasNext();) {
			if (certificate.equals(it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A name of this provider for a reader.
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}
}
