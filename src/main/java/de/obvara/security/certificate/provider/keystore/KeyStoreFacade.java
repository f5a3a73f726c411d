package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.provider.ObvaraProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A key store file read and written through JCA: JKS, PKCS#12, and the "obvara" provider's PEM
 * and PKCS#7 types. Certificate files (.cer/.crt/.der, attribute certificates .atz) are read into
 * an in-memory store. Its certificate provider also gives the private keys of the key entries.
 */
public class KeyStoreFacade extends CommonKeyStore {

	/**
	 * The certificates of the loaded store, with the private keys of its key entries.
	 */
	protected class KeyStoreCertificateProvider implements ICertificateProvider, IPrivateKeyProvider {

		@Override
		public boolean containsCertificate(IX509Certificate certificate) {
			return getEntries().contains(certificate);
		}

		@Override
		public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate, IPasswordProvider passwordProvider)
				throws UnrecoverableKeyException, IOException {
			String alias = getAlias(certificate);
			if (alias == null) {
				return null;
			}
			char[] keyPassword = passwordProvider == null ? null : CryptoTools.getChars(passwordProvider.getPassword());
			if (keyPassword == null || keyPassword.length == 0) {
				keyPassword = password == null ? new char[0] : password;
			}
			try {
				Key key = keyStore.getKey(alias, keyPassword);
				return key instanceof PrivateKey ? (PrivateKey) key : null;
			} catch (UnrecoverableKeyException e) {
				throw e;
			} catch (GeneralSecurityException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public String getProviderName() {
			// the JCA provider for the keys (IPrivateKeyProvider#getProviderName)
			return "BC"; //$NON-NLS-1$
		}

		@Override
		public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
			String alias = getAlias(certificate);
			try {
				return alias != null && keyStore.isKeyEntry(alias);
			} catch (KeyStoreException e) {
				return false;
			}
		}

		@Override
		public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
			return new CollectionCertificateProvider(getEntries()).lookupCertificates(filter);
		}
	}

	static public KeyStoreFacade createPKCS12(ILocator locator) {
		return new KeyStoreFacade(locator, "PKCS12"); //$NON-NLS-1$
	}

	/**
	 * The JCA type for the locator's file type; null for certificate files.
	 */
	static protected String getJcaType(ILocator locator) {
		if (isPKCS12(locator)) {
			return "PKCS12"; //$NON-NLS-1$
		}
		if (isPEM(locator)) {
			return "PEM"; //$NON-NLS-1$
		}
		if (isPKCS7(locator)) {
			return "PKCS#7"; //$NON-NLS-1$
		}
		if (isCER(locator) || isATZ(locator)) {
			return null;
		}
		return "JKS"; //$NON-NLS-1$
	}

	private final String type;

	private KeyStore keyStore;

	private char[] password;

	/**
	 * Certificates of the store by alias order, and the alias of each (by identity).
	 */
	private List<IX509Certificate> entries;

	private Map<IX509Certificate, String> aliases;

	/**
	 * Certificates that no JCA store can hold (attribute certificates).
	 */
	private final List<IX509Certificate> extraCertificates = new ArrayList<IX509Certificate>();

	private final KeyStoreCertificateProvider certificateProvider = new KeyStoreCertificateProvider();

	public KeyStoreFacade(ILocator locator) {
		this(locator, getJcaType(locator));
	}

	/**
	 * type is the JCA key store type, or null for a file of certificates.
	 */
	public KeyStoreFacade(ILocator locator, String type) {
		super(locator);
		this.type = type;
	}

	@Override
	public void create() throws KeyStoreException, IOException {
		// a new certificate file holds its certificate as PEM text, which load reads back
		keyStore = newKeyStore();
		try {
			keyStore.load(null, null);
		} catch (GeneralSecurityException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
		extraCertificates.clear();
		resetEntries();
	}

	protected String getAlias(IX509Certificate certificate) {
		getEntries();
		String alias = aliases.get(certificate);
		int index = alias == null ? entries.indexOf(certificate) : -1;
		return index < 0 ? alias : aliases.get(entries.get(index));
	}

	public IX509Certificate getCertificate(String alias) throws KeyStoreException {
		for (IX509Certificate certificate : getEntries()) {
			if (alias.equals(aliases.get(certificate))) {
				return certificate;
			}
		}
		return null;
	}

	/**
	 * All certificates of the store.
	 */
	public Iterator<IX509Certificate> getCertificateEntities() {
		return Collections.unmodifiableList(getEntries()).iterator();
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * The certificates of the store; a key entry's certificate is linked to this store's key
	 * provider (attribute {@link IPrivateKeyProvider}).
	 */
	protected synchronized List<IX509Certificate> getEntries() {
		if (entries == null) {
			entries = new ArrayList<IX509Certificate>();
			aliases = new IdentityHashMap<IX509Certificate, String>();
			if (keyStore != null) {
				try {
					for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
						String alias = e.nextElement();
						Certificate certificate = keyStore.getCertificate(alias);
						if (!(certificate instanceof X509Certificate)) {
							continue;
						}
						IX509PublicKeyCertificate wrapped = CertificateTools.wrapJavaCert((X509Certificate) certificate);
						if (keyStore.isKeyEntry(alias)) {
							wrapped.setAttribute(IPrivateKeyProvider.class, certificateProvider);
							// the key provider of PrivateKeyProviderTools is the certificate's provider
							((CommonX509Certificate) wrapped).setCertificateProvider(certificateProvider);
						}
						entries.add(wrapped);
						aliases.put(wrapped, alias);
					}
				} catch (KeyStoreException e) {
					// not loaded: no entries
				}
			}
			entries.addAll(extraCertificates);
		}
		return entries;
	}

	/**
	 * The private key for alias, with the store password.
	 */
	public Key getKey(String alias) throws GeneralSecurityException {
		return keyStore.getKey(alias, password == null ? new char[0] : password);
	}

	/**
	 * The certificates of the key entries.
	 */
	public Iterator<IX509Certificate> getKeyEntities() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (IX509Certificate certificate : getEntries()) {
			if (certificate instanceof IX509PublicKeyCertificate
					&& certificateProvider.hasPrivateKey((IX509PublicKeyCertificate) certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}

	@Override
	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String getType() {
		return type;
	}

	@Override
	public void load() throws KeyStoreException, IOException {
		load(null);
	}

	@Override
	public void load(char[] password) throws KeyStoreException, IOException {
		this.password = password;
		KeyStore store = newKeyStore();
		InputStream is = getLocator().getInputStream();
		try {
			if (type == null) {
				store.load(null, null);
				loadCertificates(StreamTools.toByteArray(is), store);
			} else {
				store.load(is, password);
			}
		} catch (GeneralSecurityException e) {
			throw new KeyStoreException(e.getMessage(), e);
		} finally {
			StreamTools.close(is);
		}
		keyStore = store;
		resetEntries();
	}

	/**
	 * Public key certificates go into the store, attribute certificates aside.
	 */
	protected void loadCertificates(byte[] data, KeyStore store) throws GeneralSecurityException, IOException {
		extraCertificates.clear();
		if (isATZ(getLocator())) {
			extraCertificates.add(X509CertificateFactory.get().createAttributeCertificate(new ByteArrayInputStream(data)));
			return;
		}
		int index = 1;
		try {
			for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates( //$NON-NLS-1$
					new ByteArrayInputStream(data))) {
				store.setCertificateEntry(String.valueOf(index++), certificate);
			}
		} catch (CertificateException e) {
			// no public key certificate: try an attribute certificate
			extraCertificates.add(X509CertificateFactory.get().createAttributeCertificate(new ByteArrayInputStream(data)));
		}
	}

	@Override
	public boolean needsKeyPassword() {
		return "JKS".equals(type) || "PKCS12".equals(type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean needsKeyStorePassword() {
		return "JKS".equals(type) || "PKCS12".equals(type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected KeyStore newKeyStore() throws KeyStoreException {
		if (type == null) {
			return newKeyStore("PEM"); //$NON-NLS-1$
		}
		return newKeyStore(type);
	}

	static protected KeyStore newKeyStore(String type) throws KeyStoreException {
		if ("PEM".equals(type) || "PKCS#7".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			java.security.Provider provider = Security.getProvider(ObvaraProvider.NAME);
			return KeyStore.getInstance(type, provider == null ? new ObvaraProvider() : provider);
		}
		return KeyStore.getInstance(type);
	}

	protected synchronized void resetEntries() {
		entries = null;
		aliases = null;
	}
}
