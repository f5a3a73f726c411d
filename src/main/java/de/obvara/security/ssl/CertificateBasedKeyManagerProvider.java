package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.ssl.IKeyManagerProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Key managers for TLS client authentication with a certificate (and its private key) chosen
 * from a certificate provider: the selector (a certificate or a lookup expression the
 * certificate provider tools understand) picks the first matching certificate with a private
 * key; the key is unlocked with the key password or the password the key password provider
 * gives for the certificate.
 */
public class CertificateBasedKeyManagerProvider implements IKeyManagerProvider {

	private static final char[] STORE_PASSWORD = "changeit".toCharArray();

	private ICertificateProvider certificateProvider;

	private Secret keyPassword;

	private Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider;

	private Object selector;

	@Override
	public KeyManager[] createKeyManagers() throws GeneralSecurityException {
		IX509PublicKeyCertificate certificate = selectCertificate();
		if (certificate == null) {
			throw new GeneralSecurityException("no certificate with private key for '"
					+ selector + "'");
		}
		Secret password = keyPassword;
		if (password == null && keyPasswordProvider != null) {
			password = keyPasswordProvider.apply(certificate);
		}
		PrivateKey key;
		try {
			key = PrivateKeyTools.getPrivateKey(certificate,
					new ConstantPasswordProvider(password == null ? Secret.EMPTY : password));
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (IOException e) {
			throw new GeneralSecurityException("can't read private key", e);
		}
		if (key == null) {
			throw new GeneralSecurityException("no private key for " + certificate);
		}
		List<Certificate> chain = new ArrayList<>();
		chain.add(certificate.toJavaCertificate());
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			store.setKeyEntry("client", key, STORE_PASSWORD,
					chain.toArray(new Certificate[chain.size()]));
			KeyManagerFactory factory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, STORE_PASSWORD);
			return factory.getKeyManagers();
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Object getSelector() {
		return selector;
	}

	/**
	 * The first certificate the selector finds that has a private key; null if none.
	 */
	protected IX509PublicKeyCertificate selectCertificate() {
		if (selector instanceof IX509PublicKeyCertificate) {
			return (IX509PublicKeyCertificate) selector;
		}
		if (certificateProvider == null || selector == null) {
			return null;
		}
		Iterator<IX509Certificate> it = CertificateProviderTools.lookupCertificates(
				certificateProvider, selector);
		while (it.hasNext()) {
			IX509Certificate candidate = it.next();
			if (candidate instanceof IX509PublicKeyCertificate
					&& PrivateKeyTools.hasPrivateKey((IX509PublicKeyCertificate) candidate)) {
				return (IX509PublicKeyCertificate) candidate;
			}
		}
		return null;
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	/**
	 * The password of the private key; takes precedence over the key password provider.
	 */
	public void setKeyPassword(Secret keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Gives the password of the private key of the chosen certificate.
	 */
	public void setKeyPasswordProvider(
			Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider) {
		this.keyPasswordProvider = keyPasswordProvider;
	}

	public void setSelector(Object selector) {
		this.selector = selector;
	}
}
