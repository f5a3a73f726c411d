/*
 * Holds one shared provider of certificates trusted for SSL, built on first use as a preselecting
 * provider over a fixed selector.
 */
package de.obvara.security.ssl;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;

public class TrustedSSLCertificateProvider {

	static private ICertificateProvider ACTIVE;

	protected static IX509CertificateFilter createSelector() {
		// The selector admits only certificates marked trusted for the "ssl" application and
		// excludes attribute certificates.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setTrusted(true);
		selector.setTrustedApplication("ssl");
		selector.setAcceptAttributeCertificates(false);
		return selector;
	}

	static public ICertificateProvider get() {
		// Created on the first call and shared afterwards; CommonTrustManager uses this one
		// instance both as its trust anchors and for its accepted issuers.
		if (ACTIVE == null) {
			ACTIVE = new PreselectCertificateProvider(createSelector());
		}
		return ACTIVE;
	}

}
