package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.provider.CompositeCertificateProvider;

/**
 * The certificates of the user's own identities (those with a private key); key stores and
 * devices register their providers here. Empty until one is registered.
 */
public final class IdCertificateProvider {

	private static final CompositeCertificateProvider Instance = new CompositeCertificateProvider();

	static public CompositeCertificateProvider get() {
		return Instance;
	}

	private IdCertificateProvider() {
		super();
	}
}
