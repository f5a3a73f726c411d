package de.obvara.security.device.ais.common;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClient;
import de.obvara.ras.RasClient;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.security.KeyStoreTools;
import de.obvara.tools.ssl.SslTools;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Iterator;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple model class for sharing configuration values and singletons for
 * clients to the AIS server.
 * <p>
 * Values that are not set explicitly are taken from the preferences of this
 * environment. AIS clients are cached per thread.
 */
@SingletonClass
public class AisEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	private final static Logger Log = LoggerFactory.getLogger(AisEnvironment.class);

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The single shared instance that get() always returns.
	 */
	private static final AisEnvironment ACTIVE = new AisEnvironment();

	/**
	 * The active environment.
	 * 
	 * @return the active environment
	 */
	public static AisEnvironment get() {
		return ACTIVE;
	}

	/**
	 * The customer name value (non secret)
	 */
	public static final String PREF_CUSTOMER_NAME = "customerName";

	/**
	 * The base URI of the RAS service.
	 */
	public static final String PREF_RAS_BASE_URI = "rasBaseUri";

	/**
	 * The service address value (non secret)
	 */
	public static final String PREF_SERVICE_ADDRESS = "serviceAddress";

	/**
	 * The client certificate for ssl communication.
	 * <p>
	 * An X509 filter expression for finding the expected certificate.
	 */
	public static final String PREF_SSL_CLIENT_CERT = "sslClientCert";

	/**
	 * The client password for ssl communication.
	 */
	public static final String PREF_SSL_CLIENT_CERT_PASSWORD = "sslClientCertPassword";

	public static final String DEFAULT_SERVICE_ADDRESS = "https://ais.dorvovex.com/AIS-Server/ws";

	public static final String DEFAULT_RAS_BASE_URI = "https://ras.scapp.dorvovex.com/api";

	/**
	 * The client cache for thread local clients.
	 */
	private ThreadLocal<SoftReference<IDigitalSignatureService>> client = new ThreadLocal<SoftReference<IDigitalSignatureService>>();

	private IPreferences preferences;

	private SoftReference<RasClient> rasClient;

	private String rasBaseUri;

	private KeyStore sslClientCert;

	private Secret sslClientCertPassword;

	private String serviceAddress;

	private String customerName;

	/**
	 * Create a client or return a thread local cached one.
	 * 
	 * @return a AIS client
	 */
	public IDigitalSignatureService getClient() {

		// Each thread keeps its own client. Under memory pressure the soft reference may be
		// cleared, and the client is then rebuilt with a new SSL context. On failure the error is
		// only logged and null is returned. Nothing is cached after a failure, so the next call
		// tries again.
		IDigitalSignatureService client = null;
		SoftReference<IDigitalSignatureService> reference = this.client.get();
		if (reference != null) {
			client = reference.get();
		}
		if (client == null) {
			try {
				SSLContext sslContext = SslTools.createSslContext(getSslClientCert(), getSslClientCertPassword());
				client = AisClient.create(getServiceAddress(), sslContext);
				reference = new SoftReference<IDigitalSignatureService>(client);
				this.client.set(reference);
			} catch (Exception e) {
				Log.warn(e.getMessage(), e);
			}
		}
		return client;
	}

	/**
	 * @return the value of the customer name property.
	 */
	public String getCustomerName() {
		// An explicitly set value wins over the preference. There is no default, so it throws
		// IllegalStateException when neither is present.
		if (customerName != null) {
			return customerName;
		}
		String value = getPreferences().get(PREF_CUSTOMER_NAME, null);
		if (value != null) {
			return value;
		}
		throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.customerName"));
	}

	/**
	 * Return the preferences of this environment
	 * 
	 * @return The preferences of this environment
	 */
	final public IPreferences getPreferences() {
		// Created on first access. Defaults are written only into the "DEFAULT" layer, so stored
		// values take precedence over them.
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node(getPreferencesName());
			preferencesInit(preferences.restrict("DEFAULT"));
		}
		return preferences;
	}

	/**
	 * The name used in the preferences store.
	 * 
	 * @return name to store at.
	 */
	protected String getPreferencesName() {
		return "de.obvara.prefs.security.ais";
	}

	/**
	 * @return the baseUri
	 */
	public String getRasBaseUri() {
		// preferencesInit installs DEFAULT_RAS_BASE_URI, so the lookup normally yields that value
		// unless it is overridden.
		if (rasBaseUri != null) {
			return rasBaseUri;
		}
		String value = getPreferences().get(PREF_RAS_BASE_URI, null);
		if (value != null) {
			return value;
		}
		throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.rasBaseUri"));
	}

	/**
	 * Return a cached ras client.
	 * 
	 * @return a ras client.
	 */
	public RasClient getRasClient() {
		// A single softly held client per environment, shared by all threads. It is recreated if
		// the reference has been cleared.
		RasClient client = null;
		if (rasClient != null) {
			client = rasClient.get();
		}
		if (client == null) {
			client = new RasClient(getRasBaseUri());
			rasClient = new SoftReference<>(client);
		}
		return client;
	}

	/**
	 * @return the value of the service address property.
	 */
	public String getServiceAddress() {
		// preferencesInit installs DEFAULT_SERVICE_ADDRESS, so the lookup normally yields that
		// value unless it is overridden.
		if (serviceAddress != null) {
			return serviceAddress;
		}
		// try a preference value
		String value = getPreferences().get(PREF_SERVICE_ADDRESS, null);
		if (value != null) {
			return value;
		}
		throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.serviceAddress"));
	}

	/**
	 * @return the value of the ssl client certificate property.
	 */
	public KeyStore getSslClientCert() {
		// An explicit KeyStore wins. Otherwise a new in-memory keystore is built on every call
		// from the first certificate matching the preference filter. Its private key is unlocked
		// with the SSL client password.
		if (sslClientCert != null) {
			return sslClientCert;
		}
		// try a preference value
		String value = getPreferences().get(PREF_SSL_CLIENT_CERT, null);
		try {
			IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(value);
			Iterator<IX509Certificate> lookupCertificates = IdCertificateProvider.get().lookupCertificates(filter);
			if (!lookupCertificates.hasNext()) {
				throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.sslClientCert"));
			}
			IX509PublicKeyCertificate iX509PublicKeyCertificate = (IX509PublicKeyCertificate) lookupCertificates
				.next();
			PrivateKey privateKey = PrivateKeyProviderTools.getKeyProvider(iX509PublicKeyCertificate).getPrivateKey(
				iX509PublicKeyCertificate, new ConstantPasswordProvider(getSslClientCertPassword()));
			KeyStore ks = KeyStore.getInstance("JKS");
			// A KeyStore must be loaded before entries can be set. Null arguments create an empty
			// store.
			ks.load(null, null);
			String alias = KeyStoreTools.createAlias(ks);
			// The same password that unlocked the private key also protects the key entry in this
			// keystore.
			ks.setKeyEntry(alias, privateKey, CryptoTools.getChars(getSslClientCertPassword()),
				new Certificate[] { iX509PublicKeyCertificate.toJavaCertificate() });
			ks.setCertificateEntry(CertificateTools.getSubjectLabel(iX509PublicKeyCertificate),
				iX509PublicKeyCertificate.toJavaCertificate());
			return ks;
		} catch (GeneralSecurityException | IOException | ObjectCreationException e) {
			// Every checked failure is reported with the same message as "no matching
			// certificate".
			throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.sslClientCert"));
		}
	}

	/**
	 * @return the value of the ssl client certificate password property.
	 */
	public Secret getSslClientCertPassword() {
		// An empty secret is treated like a missing one and raises IllegalStateException.
		if (sslClientCertPassword != null) {
			return sslClientCertPassword;
		}
		// try a preference value
		Secret password = PreferencesTools.getSecret(getPreferences(), PREF_SSL_CLIENT_CERT_PASSWORD, Secret.EMPTY);
		if (CryptoTools.isEmpty(password)) {
			throw new IllegalStateException(Msg.getString("AisEnvironment.errorArgInvalid.sslClientCertPassword"));
		}
		return password;
	}

	protected void preferencesInit(IPreferences node) {
		// Written to the DEFAULT layer only, so a stored preference overrides it.
		node.put(PREF_SERVICE_ADDRESS, DEFAULT_SERVICE_ADDRESS);
		node.put(PREF_RAS_BASE_URI, DEFAULT_RAS_BASE_URI);
	}

	/**
	 * Explicitly set values live only in memory and are never persisted.
	 */
	public void preferencesRestore() {
		// nothing to restore
	}

	public void preferencesStore() {
		// nothing to store
	}

	/**
	 * Passing null falls back to the preference lookup.
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setRasBaseUri(String baseUri) {
		this.rasBaseUri = baseUri;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public void setSslClientCert(KeyStore sslClientCert) {
		this.sslClientCert = sslClientCert;
	}

	public void setSslClientCertPassword(Secret sslClientCertPassword) {
		this.sslClientCertPassword = sslClientCertPassword;
	}
}
