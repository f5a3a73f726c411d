package de.obvara.tools.net;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * The default {@link ISSLEnvironment}: a TLS context with the Java platform's default key and
 * trust managers. {@link #get()} gives the environment in use.
 */
public class SSLEnvironment implements ISSLEnvironment {

	static private final String PROTOCOL = "TLS";

	/**
	 * The {@link ISSLEnvironment} in use.
	 */
	public static synchronized ISSLEnvironment get() {
		return ServiceLocator.get().get(ISSLEnvironment.class);
	}

	public SSLEnvironment() {
		super();
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance(PROTOCOL);
		context.init(null, null, null);
		return context;
	}
}
