package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;

/**
 * The global certificate provider: all certificates the product knows. It asks the identity
 * certificates ({@link IdCertificateProvider}) and the trusted certificates
 * ({@link TrustedCertificateProvider}), and any provider registered with it.
 */
public final class CertificateProvider {

	private static CompositeCertificateProvider Instance;

	static synchronized public CompositeCertificateProvider get() {
		if (Instance == null) {
			Instance = new CompositeCertificateProvider();
			Instance.registerCertificateProvider(IdCertificateProvider.get());
			Instance.registerCertificateProvider(TrustedCertificateProvider.get());
		}
		return Instance;
	}

	private CertificateProvider() {
		super();
	}
}
