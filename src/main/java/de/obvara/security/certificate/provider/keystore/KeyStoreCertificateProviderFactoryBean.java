package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Makes a {@link KeyStoreCertificateProvider} for the key store file at the locator (type from
 * the file name, JKS by default), opened with the password, which also opens the key entries.
 * afterPropertiesSet loads the store.
 */
public class KeyStoreCertificateProviderFactoryBean
		implements FactoryBean<KeyStoreCertificateProvider>, InitializingBean {

	private ILocator keyStoreLocator;

	private Secret keyStorePassword;

	private KeyStoreCertificateProvider provider;

	@Override
	public void afterPropertiesSet() throws Exception {
		char[] password = keyStorePassword == null ? null : keyStorePassword.getChars();
		KeyStoreFacade facade = new KeyStoreFacade(keyStoreLocator);
		facade.load(password);
		provider = new KeyStoreCertificateProvider(facade.getKeyStore(), password);
	}

	/**
	 * Null before afterPropertiesSet.
	 */
	@Override
	public KeyStoreCertificateProvider getObject() {
		return provider;
	}

	@Override
	public Class<?> getObjectType() {
		return KeyStoreCertificateProvider.class;
	}

	public void setKeyStoreLocator(ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
	}

	public void setKeyStorePassword(Secret keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}
}
