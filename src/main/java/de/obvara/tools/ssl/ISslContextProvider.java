package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Creates {@link SSLContext}s for TLS connections.
 */
public interface ISslContextProvider {

	/**
	 * A new, initialized SSL context.
	 */
	public SSLContext createSslContext() throws GeneralSecurityException, IOException;

}
