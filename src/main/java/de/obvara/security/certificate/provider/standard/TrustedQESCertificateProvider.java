package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.provider.CompositeCertificateProvider;

/**
 * The trust anchors for qualified electronic signatures (e.g. from a trusted list); their
 * sources register here. Empty until one is registered.
 */
public final class TrustedQESCertificateProvider {

	private static final CompositeCertificateProvider Instance = new CompositeCertificateProvider();

	static public CompositeCertificateProvider get() {
		return Instance;
	}

	private TrustedQESCertificateProvider() {
		super();
	}
}
