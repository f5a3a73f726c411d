package de.obvara.security.keystore;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.component.Tool;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;

/**
 * A collection of convenience operations on {@link KeyStore}.
 * 
 */
@Tool
final public class KeyStoreTools {

	private static final ILogger Log = de.obvara.tools.yalf.common.LogTools.getLogger(PACKAGE.class);

	/**
	 * Create a suitable key store alias.
	 * 
	 * @param ks
	 *            The key storage.
	 * 
	 * @return The new alias.
	 * @throws KeyStoreException
	 *             If the key store is not initialized.
	 */
	public static String createAlias(KeyStore ks) throws KeyStoreException {
		// Produces a numeric alias in [0, now in millis), retrying until the key store does not
		// already contain it.
		String alias = null;
		do {
			long aliasInt = (long) (System.currentTimeMillis() * Math.random());
			alias = String.valueOf(aliasInt);
		} while (ks.containsAlias(alias));
		return alias;
	}

	/**
	 * Create a platform key store object by loading it from
	 * <code>locator</code>.
	 * <p>
	 * Returns <code>null</code> if <code>locator</code> is <code>null</code>.
	 * 
	 * @param locator
	 *            The {@link ILocator} of the key storage to create.
	 * @param password
	 *            The password to decrypt/authenticate the key store.
	 * @return The loaded key store object.
	 * @throws IOException
	 *             If I/O problems occur.
	 * @throws GeneralSecurityException
	 *             For security problems.
	 */
	public static KeyStore createJavaKeyStore(ILocator locator, char[] password)
			throws IOException, GeneralSecurityException {
		// Returns null for a null locator and throws FileNotFoundException if the locator does not
		// exist. This overload uses the platform default key store type, not JKS.
		if (locator == null) {
			return null;
		}
		Log.log(Level.TRACE, "key store " + locator.getPath() + " loading"); //$NON-NLS-1$//$NON-NLS-2$
		if (locator.exists()) {
			try {
				try (InputStream is = locator.getInputStream()) {
					KeyStore keyStore = KeyStore.getInstance(KeyStore
							.getDefaultType());
					keyStore.load(is, password);
					Log.log(Level.TRACE, "key store " + locator.getPath() + " loaded"); //$NON-NLS-1$//$NON-NLS-2$
					return keyStore;
				}
			} catch (IOException | GeneralSecurityException e) {
				Log.log(Level.TRACE, "key store " + locator.getPath() + " load failed"); //$NON-NLS-1$//$NON-NLS-2$
				throw e;
			}
		} else {
			Log.log(Level.TRACE, "key store " + locator.getPath() + " not found"); //$NON-NLS-1$//$NON-NLS-2$
			throw new FileNotFoundException(locator.getPath());
		}
	}

	/**
	 * Create a JKS key store object by loading it from <code>locator</code>.
	 * 
	 * @param locator
	 *            The {@link ILocator} of the key storage to create.
	 * @param passwd
	 *            The password of the key store.
	 * @return The loaded key store object.
	 * @throws IOException
	 *             If something goes wrong.
	 * @throws GeneralSecurityException
	 *             for security problems.
	 */
	public static KeyStore createJavaKeyStore(ILocator locator, String passwd)
			throws IOException, GeneralSecurityException {
		return createJavaKeyStore(locator, "JKS", passwd); //$NON-NLS-1$
	}

	/**
	 * Unlike the overload above, there is no null or existence check on the locator. A null passwd
	 * loads the key store without an integrity check. The input is always closed.
	 */
	public static KeyStore createJavaKeyStore(ILocator locator, String type,
			String passwd) throws IOException, GeneralSecurityException {
		KeyStore keystore = null;
		InputStream input = null;
		try {
			input = locator.getInputStream();
			keystore = KeyStore.getInstance(type);
			keystore.load(input, (passwd == null) ? null : passwd.toCharArray());
		} finally {
			StreamTools.close(input);
		}
		return keystore;
	}

	/**
	 * Utility operation to create a key store for a given
	 * {@link IX509PublicKeyCertificate} and a given password.
	 * <p>
	 * Returns <code>null</code> if no private key is available for the
	 * certificate.
	 */
	public static KeyStore createJavaKeyStore(
			IX509PublicKeyCertificate certificate, Secret password)
			throws IOException, GeneralSecurityException {
		// The key is obtained with the given password. The same password then protects the entry
		// in the new key store.
		PrivateKey key = PrivateKeyTools.getPrivateKey(certificate,
				new ConstantPasswordProvider(password));
		if (key == null) {
			return null;
		}
		IX509Certificate[] certPath = ValidationTools
				.getCertificatePath(certificate);
		KeyStore keystore = KeyStore.getInstance("JKS");
		// Loading with null initializes an empty in-memory key store before the entry is added.
		keystore.load(null, null);
		// The single entry always uses the alias "1" and carries the certificate path from
		// ValidationTools as its chain.
		keystore.setKeyEntry("1", key, password.getChars(),
				CertificateTools.toJavaCerts(certPath));
		return keystore;
	}

	private KeyStoreTools() {
		super();
	}

}
