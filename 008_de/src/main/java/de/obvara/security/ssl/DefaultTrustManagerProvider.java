/*
 * Supplies a one-element TrustManager array, creating the manager on the first request and
 * returning the same instance afterwards. Subclasses can override basicCreateTrustManager to
 * change what gets built.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

public class DefaultTrustManagerProvider implements ITrustManagerProvider {

	private TrustManager trustManager;

	public DefaultTrustManagerProvider() {
		super();
	}

	protected TrustManager basicCreateTrustManager()
			throws GeneralSecurityException {
		return new DefaultTrustManager();
	}

	protected TrustManager createTrustManager() throws GeneralSecurityException {
		// The manager is cached only after it is built, so if basicCreateTrustManager throws, the
		// field stays null and the next call tries again.
		if (trustManager == null) {
			trustManager = basicCreateTrustManager();
		}
		return trustManager;
	}

	public TrustManager[] createTrustManagers() throws GeneralSecurityException {
		return new TrustManager[] { createTrustManager() };
	}

}
