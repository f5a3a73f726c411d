package de.obvara.security.crl;

import de.obvara.security.crl.common.LocalCRLProvider;

/**
 * The global CRL provider that the infrastructure validation hands to every validation: the
 * local CRL store, which keeps each CRL until it expires.
 */
public final class CRLProvider {

	private static ICRLProvider Instance;

	static synchronized public ICRLProvider get() {
		if (Instance == null) {
			Instance = new LocalCRLProvider();
		}
		return Instance;
	}

	private CRLProvider() {
	}
}
