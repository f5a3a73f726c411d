package de.obvara.tools.ssl;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Helpers for SSL contexts.
 */
public class SslTools {

	/**
	 * A "TLS" context that authenticates with the keys of <code>keyStore</code> (each unlocked
	 * with <code>password</code>) and trusts as the Java platform does.
	 */
	static public SSLContext createSslContext(KeyStore keyStore, Secret password) throws GeneralSecurityException {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, password == null ? new char[0] : password.getChars());
		SSLContext context = SSLContext.getInstance(ConfigurableSslContextProvider.PROTOCOL);
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * The SSL context the argument <code>name</code> gives: an {@link SSLContext} as is, an
	 * {@link ISslContextProvider}'s new context; null when the argument is missing.
	 *
	 * @throws IllegalArgumentException
	 *             The argument is of another kind, or the provider fails.
	 */
	static public SSLContext getSslContext(IArgs args, String name) {
		Object value = args == null ? null : args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof SSLContext) {
			return (SSLContext) value;
		}
		if (value instanceof ISslContextProvider) {
			try {
				return ((ISslContextProvider) value).createSslContext();
			} catch (GeneralSecurityException | IOException e) {
				throw ExceptionTools.argumentInvalid(name, "cannot create SSL context", e);
			}
		}
		throw ExceptionTools.argumentInvalid(name, "no SSL context: " + value.getClass().getName(), null);
	}

	private SslTools() {
	}
}
