package de.obvara.security.ssl;

import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The implementation of a {@link DelegatingSslContext}: all work is done by the wrapped context,
 * and its client socket factory is wrapped in a {@link DelegatingSslSocketFactory}, which sets up
 * the sockets it creates.
 */
public class DelegatingSslContextSpi extends SSLContextSpi {

	private final SSLContext context;

	public DelegatingSslContextSpi(SSLContext context) {
		super();
		this.context = context;
	}

	@Override
	protected SSLEngine engineCreateSSLEngine() {
		return context.createSSLEngine();
	}

	@Override
	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		return context.createSSLEngine(host, port);
	}

	@Override
	protected SSLSessionContext engineGetClientSessionContext() {
		return context.getClientSessionContext();
	}

	@Override
	protected SSLSessionContext engineGetServerSessionContext() {
		return context.getServerSessionContext();
	}

	@Override
	protected SSLServerSocketFactory engineGetServerSocketFactory() {
		return context.getServerSocketFactory();
	}

	@Override
	protected SSLSocketFactory engineGetSocketFactory() {
		return new DelegatingSslSocketFactory(context.getSocketFactory());
	}

	@Override
	protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
			throws KeyManagementException {
		context.init(keyManagers, trustManagers, random);
	}
}
