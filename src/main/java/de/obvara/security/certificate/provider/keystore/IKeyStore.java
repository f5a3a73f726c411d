package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * A key store file (JKS, PKCS#12, PEM, PKCS#7, a certificate file): create it empty or load it,
 * then read its certificates through {@link #getCertificateProvider()}.
 */
public interface IKeyStore {

	/**
	 * Start an empty store of this locator's type.
	 */
	public void create() throws KeyStoreException, IOException;

	public ICertificateProvider getCertificateProvider();

	/**
	 * The loaded or created JCA key store.
	 */
	public KeyStore getKeyStore();

	public ILocator getLocator();

	/**
	 * Load the store without a password (the integrity of JKS is then not checked).
	 */
	public void load() throws KeyStoreException, IOException;

	public void load(char[] password) throws KeyStoreException, IOException;

	/**
	 * True if the entries' keys need their own password.
	 */
	public boolean needsKeyPassword();

	/**
	 * True if the store itself needs a password to be written.
	 */
	public boolean needsKeyStorePassword();
}
