package de.obvara.security.ssl;

import de.obvara.security.keystore.KeyStoreTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A fluent SSL context builder.
 * <p>
 */
public class SslContextBuilder {

	public static final String PROTOCOL_TLS = "TLS";
	public static final String PROTOCOL_TLS_1_2 = "TLSv1.2";

	/**
	 * A trust manager that signals trust for all certificates.
	 */
	public static final TrustManager[] TRUST_ALL = new X509TrustManager[] { new X509TrustManager() {

		/**
		 * @see X509TrustManager#checkClientTrusted(X509Certificate[], String)
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		/**
		 * @see X509TrustManager#checkServerTrusted(X509Certificate[], String)
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		/**
		 * @see X509TrustManager#getAcceptedIssuers()
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

	} };

	private static final ILogger Log = de.obvara.tools.yalf.common.LogTools.getLogger(PACKAGE.class);

	public static SslContextBuilder create() {
		return new SslContextBuilder();
	}

	private String protocol;
	private String provider;

	private String keyStoreName;

	private KeyStore keyStore;
	private Secret keyStorePassword = Secret.EMPTY;

	private String trustStoreName;
	private KeyStore trustStore;
	private Secret trustStorePassword = Secret.EMPTY;
	private boolean trustAll = false;

	private Secret keyPassword = Secret.EMPTY;

	public SSLContext build() throws IOException, GeneralSecurityException {
		final KeyStore tmpKeyStore = getOrCreateKeyStore();
		final KeyStore tmpTrustStore = getOrCreateTrustStore();
		KeyManager[] keyManagers = createKeyManagers(tmpKeyStore);
		TrustManager[] trustManagers = createTrustManagers(tmpTrustStore);
		SecureRandom secureRandom = null;
		SSLContext sslContext;
		if (getProvider() != null) {
			sslContext = SSLContext.getInstance(
					getProtocol() != null ? getProtocol() : PROTOCOL_TLS,
					getProvider());
		} else {
			sslContext = SSLContext
					.getInstance(getProtocol() != null ? getProtocol()
							: PROTOCOL_TLS);
		}
		sslContext.init(keyManagers, trustManagers, secureRandom);
		Log.debug("{} SSLContext protocol {}", this, sslContext.getProtocol());
		Log.debug("{} SSLContext provider {}", this,
				sslContext.getProvider().getName());
		// we take params here from instance, not from constructed object
		SSLParameters params = sslContext.getSupportedSSLParameters();
		Log.debug("{} SSLContext supported protocols {}", this,
				StringTools.join(params.getProtocols(), ", "));
		Log.debug("{} SSLContext supported cipher suites {}", this,
				StringTools.join(params.getCipherSuites(), ", "));
		params = sslContext.getDefaultSSLParameters();
		Log.debug("{} SSLContext default protocols {}", this,
				StringTools.join(params.getProtocols(), ", "));
		Log.debug("{} SSLContext default cipher suites {}", this,
				StringTools.join(params.getCipherSuites(), ", "));
		return new DelegatingSslContext(sslContext);
	}

	/**
	 * @param keyStore
	 *            The key store to use. Set this if you have a custom
	 *            {@link Provider} or want to add multiple certificates at once.
	 * @return The key managers to use for the key setup of the SSL context.
	 * @throws GeneralSecurityException
	 */
	protected KeyManager[] createKeyManagers(final KeyStore keyStore)
			throws GeneralSecurityException {
		KeyManager[] managers = null;
		if (keyStore == null) {
			Log.debug("{} SSLContext will use default key", this);
		} else {
			Log.debug("{} SSLContext will use explicit key from {}", this,
					getKeyStoreName());
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore,
					CryptoTools.getChars(getKeyPassword()));
			managers = keyManagerFactory.getKeyManagers();
		}
		return managers;
	}

	/**
	 * @param name
	 *            The name of the key store.
	 * @return a {@link ILocator} that can be used to create a KeyStore for
	 *         the named store
	 * @throws IOException
	 */
	protected ILocator createKeyStoreLocator(String name) throws IOException {
		return LocatorFactory.get().createLocator(name);
	}

	/**
	 * @param trustStore
	 *            The trust store to use. Set this if you have a custom
	 *            {@link Provider} or want to add multiple certificates at once.
	 * @return The trust managers to use for the trust setup of the SSL context.
	 * @throws GeneralSecurityException
	 */
	protected TrustManager[] createTrustManagers(final KeyStore trustStore)
			throws GeneralSecurityException {
		if (isTrustAll()) {
			Log.warn("{} SSLContext will trust all certificates", this);
			return TRUST_ALL;
		}
		TrustManager[] managers = null;
		if (trustStore == null) {
			Log.debug("{} SSLContext will use default trust root", this);
		} else {
			Log.debug("{} SSLContext will use default explicit store from {}",
					this, getTrustStoreName());
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
			managers = trustManagerFactory.getTrustManagers();
		}
		return managers;
	}

	/**
	 * @return the password for the key in the key store
	 */
	public Secret getKeyPassword() {
		return keyPassword;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * @return The file: or resource: name of the key store containing the
	 *         client key. (optional, set keyStore Reference alternatively)
	 */
	public String getKeyStoreName() {
		return keyStoreName;
	}

	public Secret getKeyStorePassword() {
		return keyStorePassword;
	}

	/**
	 * If no "keyStore" reference set, load it from the specified name.
	 */
	protected KeyStore getOrCreateKeyStore() throws IOException,
			GeneralSecurityException {
		if (getKeyStore() == null) {
			return KeyStoreTools.createJavaKeyStore(
					createKeyStoreLocator(getKeyStoreName()),
					CryptoTools.getChars(getKeyStorePassword()));
		} else {
			return getKeyStore();
		}
	}

	/**
	 * If no "trustStore" reference set, load it from the specified name.
	 */
	protected KeyStore getOrCreateTrustStore() throws IOException,
			GeneralSecurityException {
		if (getTrustStore() == null) {
			return KeyStoreTools
					.createJavaKeyStore(
							createKeyStoreLocator(getTrustStoreName()),
							CryptoTools.getChars(getTrustStorePassword()));
		} else {
			return getTrustStore();
		}
	}

	public String getProtocol() {
		return protocol;
	}

	public String getProvider() {
		return provider;
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	/**
	 * @return The file: or resource: name of the key store containing the
	 *         client trust. (optional, set trustStore Reference alternatively)
	 */
	public String getTrustStoreName() {
		return trustStoreName;
	}

	public Secret getTrustStorePassword() {
		return trustStorePassword;
	}

	/**
	 * @return True if you want to disable trust validation. Be really sure you
	 *         know what you are doing here...
	 */
	public boolean isTrustAll() {
		return trustAll;
	}

	public void setKeyPassword(Secret keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public void setKeyStorePassword(Secret password) {
		keyStorePassword = password;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	public void setTrustStore(KeyStore trustStore) {
		this.trustStore = trustStore;
	}

	public void setTrustStoreName(String trustStoreName) {
		this.trustStoreName = trustStoreName;
	}

	public void setTrustStorePassword(Secret password) {
		trustStorePassword = password;
	}

}
