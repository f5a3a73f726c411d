package de.obvara.security.ssl;

import de.obvara.tools.net.ISSLEnvironment;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Create an {@link SSLContext} from the current deployment configuration.
 * <p>
 */
public class DefaultSSLEnvironment implements ISSLEnvironment {

	private static final String PROTOCOL = "TLS";

	public DefaultSSLEnvironment() {
		super();
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException {
		return createSslContext(KeyManagerProvider.get().createKeyManagers());
	}

	/**
	 * Create an {@link SSLContext} using the given key managers and the
	 * deployment's trust managers.
	 */
	public SSLContext createSslContext(KeyManager[] keyManagers)
			throws GeneralSecurityException {
		TrustManager[] trustManagers = TrustManagerProvider.get()
				.createTrustManagers();
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance(PROTOCOL);
			sslContext.init(keyManagers, trustManagers, null);
			return sslContext;
		} catch (GeneralSecurityException e) {
			throw new SecurityException("Error creating socket.", e);
		}
	}

}
