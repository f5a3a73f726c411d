/*
 * Holds one lazily created provider that keeps only certificates marked trusted for the
 * application "qualifieddigitalsignature", reading from the global provider because no parent is
 * passed.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

public class RootCertificateProvider {

	private static ICertificateProvider ACTIVE;

	protected static IX509CertificateFilter createSelector() {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setTrusted(true);
		selector.setTrustedApplication("qualifieddigitalsignature");
		return selector;
	}

	public static ICertificateProvider get() {
		// Created on the first call and returned unchanged on later calls.
		if (ACTIVE == null) {
			ACTIVE = new PreselectCertificateProvider(createSelector());
		}
		return ACTIVE;
	}

}
