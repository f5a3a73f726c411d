package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.provider.CompositeCertificateProvider;

/**
 * The process-wide additional (non-trusted) certificates, such as intermediate CA certificates,
 * that path building may use. Empty until providers are registered with it.
 */
public final class AdditionalCertificateProvider {

	private static CompositeCertificateProvider Instance;

	static synchronized public CompositeCertificateProvider get() {
		if (Instance == null) {
			Instance = new CompositeCertificateProvider();
		}
		return Instance;
	}

	private AdditionalCertificateProvider() {
		super();
	}
}
