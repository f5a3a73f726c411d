package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A simple provider for a private key matching a certificate. The provider
 * might be either a provider that came with the certificate, or the default
 * key provider (via lookupKeyProvider).
 * 
 */
public class PrivateKeyProviderTools {

	/**
	 * Try to determine a valid {@link IPrivateKeyProvider} matching to the given
	 * {@link IX509PublicKeyCertificate}. A private key provider is considered
	 * valid if it is able to provide a private key matching to the test
	 * certificate.
	 * <p>
	 * The following sources for possible private key providers are tried:
	 * <ol>
	 * <li>The provider of an {@link IPrivateKeyProviderSupport} certificate.</li>
	 * <li>The certificate provider, if it is an {@link IPrivateKeyProvider}.</li>
	 * <li>The default private key provider</li>
	 * </ol>
	 * 
	 * @param certificate
	 * @return A valid key provider or <code>null</code> if none can be found.
	 */
	public static IPrivateKeyProvider getKeyProvider(
			IX509PublicKeyCertificate certificate) {
		// Each source is tried only if the previous one gave no provider or gave one without a key
		// for this certificate.
		IPrivateKeyProvider keyProvider = null;

		if (certificate instanceof IPrivateKeyProviderSupport) {
			IPrivateKeyProviderSupport support = (IPrivateKeyProviderSupport) certificate;
			keyProvider = support.getKeyProvider();
		}

		// certificate must not be null, because getCertificateProvider is called on it here.
		if (keyProvider == null || !keyProvider.hasPrivateKey(certificate)) {
			// If the certificate provider is not a key provider, the earlier candidate is kept
			// even without the key, and the next step replaces it.
			if (certificate.getCertificateProvider() instanceof IPrivateKeyProvider) {
				keyProvider = (IPrivateKeyProvider) certificate
						.getCertificateProvider();
			}
		}

		if (keyProvider == null || !keyProvider.hasPrivateKey(certificate)) {
			keyProvider = lookupKeyProvider(certificate);
		}

		// Only a provider that has the key, or null, reaches this point. Step one is kept only
		// when it has the key, and lookupKeyProvider returns null otherwise.
		if (keyProvider == null) {
			return null;
		}
		return keyProvider;
	}

	/**
	 * Try to find a default private key provider for the testCertificate. The
	 * returned implementation is the one configured in
	 * {@link PrivateKeyProvider} if it is able to provide a key for the test
	 * certificate.
	 * 
	 * @param testCertificate
	 * @return The valid default key provider or <code>null</code> if none
	 *         could be found.
	 */
	protected static IPrivateKeyProvider lookupKeyProvider(
			IX509PublicKeyCertificate testCertificate) {
		return lookupKeyProvider(testCertificate, PrivateKeyProvider.get());
	}

	/**
	 * Try to validate the crypto device represented by the private key provider
	 * via a given certificate. If the private key device is able to provide a
	 * key for the certificate it is considered valid.
	 * 
	 * @param testCertificate
	 * @param keyProvider
	 * @return The key provider or <code>null</code> if it has no key.
	 */
	protected static IPrivateKeyProvider lookupKeyProvider(
			IX509PublicKeyCertificate testCertificate, IPrivateKeyProvider keyProvider) {
		// keyProvider must not be null. The one-argument overload meets this because
		// PrivateKeyProvider.get never returns null.
		if (keyProvider.hasPrivateKey(testCertificate)) {
			return keyProvider;
		}
		return null;
	}

}
