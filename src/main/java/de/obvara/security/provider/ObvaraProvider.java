package de.obvara.security.provider;

import java.security.Provider;

/**
 * The product's own JCA provider "obvara": the key store types the product reads itself,
 * "PKCS#7" (certificates of a PKCS#7/CMS file) and "PEM" (one OpenSSL PEM key and certificate).
 * The implementations are named, not linked, so a type is loaded only when asked for.
 */
public class ObvaraProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "obvara"; //$NON-NLS-1$

	public ObvaraProvider() {
		super(NAME, "1.0", "obvara key store types (PKCS#7, PEM)"); //$NON-NLS-1$ //$NON-NLS-2$
		put("KeyStore.PKCS#7", "de.obvara.security.certificate.provider.keystore.PKCS7KeyStoreSpi"); //$NON-NLS-1$ //$NON-NLS-2$
		put("KeyStore.PEM", "de.obvara.security.certificate.provider.keystore.PEMKeyStoreSpi"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
