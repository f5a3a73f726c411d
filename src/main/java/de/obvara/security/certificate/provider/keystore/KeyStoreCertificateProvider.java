/*
 * Presents the X.509 certificates of a loaded JCA key store as a certificate provider and serves
 * the private keys of its key entries. getEntries reads all aliases once and caches both the
 * wrapped certificates and an identity map back to their aliases. Every other method goes through
 * that cache, and getAlias turns a certificate into the alias used for getKey and isKeyEntry. A
 * certificate from a key entry points back to this provider, so key requests made on it arrive
 * here.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The X.509 certificates of a loaded JCA key store, with the private keys of its key entries. The
 * store is read once, on first use.
 */
public class KeyStoreCertificateProvider implements ICertificateProvider, IPrivateKeyProvider {

	private final KeyStore keyStore;

	/**
	 * This is the fallback password for the key entries. When it is null, an empty password is
	 * tried instead.
	 */
	private final char[] password;

	private List<IX509Certificate> entries;

	/**
	 * The map is keyed by object identity and filled together with entries. getAlias falls back to
	 * equals for certificates that are equal to an entry but are not the same object.
	 */
	private Map<IX509Certificate, String> aliases;

	public KeyStoreCertificateProvider(KeyStore keyStore) {
		this(keyStore, null);
	}

	/**
	 * password opens the key entries when the caller's password provider gives none.
	 */
	public KeyStoreCertificateProvider(KeyStore keyStore, char[] password) {
		super();
		this.keyStore = keyStore;
		this.password = password;
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		try {
			return getEntries().contains(certificate);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	/**
	 * The certificate stored under alias, null if there is none.
	 */
	public IX509Certificate getCertificate(String alias) throws KeyStoreException {
		for (IX509Certificate certificate : getEntries()) {
			// Aliases are compared as exact strings, and a null alias throws NullPointerException.
			if (alias.equals(aliases.get(certificate))) {
				return certificate;
			}
		}
		return null;
	}

	/**
	 * Certificates in alias order; a key entry's certificate carries this provider as its
	 * {@link IPrivateKeyProvider} attribute.
	 */
	protected synchronized List<IX509Certificate> getEntries() throws KeyStoreException {
		// The cache is built once, under the lock. A KeyStoreException while reading leaves
		// entries null, so a later call tries again.
		if (entries == null) {
			List<IX509Certificate> list = new ArrayList<IX509Certificate>();
			Map<IX509Certificate, String> map = new IdentityHashMap<IX509Certificate, String>();
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				Certificate certificate = keyStore.getCertificate(alias);
				// Aliases with no certificate or with a non-X.509 certificate are left out, so
				// they have no alias here either.
				if (!(certificate instanceof X509Certificate)) {
					continue;
				}
				IX509PublicKeyCertificate wrapped = CertificateTools.wrapJavaCert((X509Certificate) certificate);
				if (keyStore.isKeyEntry(alias)) {
					wrapped.setAttribute(IPrivateKeyProvider.class, this);
					// the key provider of PrivateKeyProviderTools is the certificate's provider
					((CommonX509Certificate) wrapped).setCertificateProvider(this);
				}
				list.add(wrapped);
				map.put(wrapped, alias);
			}
			entries = list;
			aliases = map;
		}
		return entries;
	}

	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate, IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		String alias = getAlias(certificate);
		if (alias == null) {
			return null;
		}
		char[] keyPassword = passwordProvider == null ? null : CryptoTools.getChars(passwordProvider.getPassword());
		// An empty password from the provider counts as none. The store password is then used, and
		// failing that an empty array.
		if (keyPassword == null || keyPassword.length == 0) {
			keyPassword = password == null ? new char[0] : password;
		}
		try {
			Key key = keyStore.getKey(alias, keyPassword);
			// A key that is not a private key, such as a secret key entry, gives null.
			return key instanceof PrivateKey ? (PrivateKey) key : null;
		} catch (UnrecoverableKeyException e) {
			// This is rethrown before the general catch, because as a GeneralSecurityException it
			// would otherwise be wrapped in IOException.
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public String getProviderName() {
		// the JCA provider for the keys (IPrivateKeyProvider#getProviderName)
		return "BC"; //$NON-NLS-1$
	}

	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		String alias = getAlias(certificate);
		try {
			return alias != null && keyStore.isKeyEntry(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		try {
			return new CollectionCertificateProvider(getEntries()).lookupCertificates(filter);
		} catch (KeyStoreException e) {
			// A store that cannot be read yields an empty result rather than an error.
			return new ArrayList<IX509Certificate>().iterator();
		}
	}

	protected String getAlias(IX509Certificate certificate) {
		try {
			getEntries();
		} catch (KeyStoreException e) {
			return null;
		}
		String alias = aliases.get(certificate);
		// Example: a certificate equal to the third entry but a different object misses the
		// identity map. indexOf then returns 2, and the alias of entries.get(2) is used. When
		// nothing matches, indexOf gives -1 and the result is null.
		int index = alias == null ? entries.indexOf(certificate) : -1;
		return index < 0 ? alias : aliases.get(entries.get(index));
	}
}
