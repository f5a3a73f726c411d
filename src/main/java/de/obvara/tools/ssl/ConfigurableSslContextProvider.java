/*
 * Builds a fresh TLS context on each call from a replaceable key manager provider. The provider
 * field is read and written under the instance lock, and createSslContext reads it once per
 * context.
 */
package de.obvara.tools.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Creates "TLS" contexts with the key managers of its {@link IKeyManagerProvider} (none when not
 * set) and the Java platform's default trust managers.
 */
public class ConfigurableSslContextProvider implements IConfigurableSslContextProvider {

	static public final String PROTOCOL = "TLS";

	private IKeyManagerProvider keyManagerProvider;

	public ConfigurableSslContextProvider() {
	}

	@Override
	public IConfigurableSslContextProvider createProvider() {
		// Only the provider reference is copied, so both instances share one IKeyManagerProvider
		// until either is set again.
		ConfigurableSslContextProvider result = new ConfigurableSslContextProvider();
		result.setKeyManagerProvider(getKeyManagerProvider());
		return result;
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException {
		IKeyManagerProvider provider = getKeyManagerProvider();
		KeyManager[] keyManagers = provider == null ? null : provider.createKeyManagers();
		SSLContext context = SSLContext.getInstance(PROTOCOL);
		// Null key managers leave the context without own keys. Null trust managers and a null
		// random source make init use the platform defaults.
		context.init(keyManagers, null, null);
		return context;
	}

	public synchronized IKeyManagerProvider getKeyManagerProvider() {
		return keyManagerProvider;
	}

	@Override
	public synchronized void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider) {
		this.keyManagerProvider = keyManagerProvider;
	}
}
