package de.obvara.security.device.keystore.signing;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * A Utility class for {@link KeyStoreSigner} related problems.
 * 
 */
public class KeyStoreSignerTools {
	/**
	 * Create a {@link KeyStoreSigner} for the certificate stored under alias.
	 * 
	 * @param keyStore
	 * @param alias
	 * @return {@link KeyStoreSigner}
	 * @throws KeyStoreSignerException
	 */
	public static KeyStoreSigner createKeyStoreSigner(KeyStore keyStore,
			String alias) throws KeyStoreSignerException {
		try {
			KeyStoreCertificateProvider certificateProvider = new KeyStoreCertificateProvider(
					keyStore);
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) certificateProvider
					.getCertificate(alias);
			// The signer binds to KeystoreDevice.get() rather than keyStore; the private key is
			// located only later, during authentication.
			return new KeyStoreSigner(cert);
		} catch (KeyStoreException ex) {
			// Keystore access failures surface as the signer's checked exception.
			throw new KeyStoreSignerException(ex);
		}
	}
}
