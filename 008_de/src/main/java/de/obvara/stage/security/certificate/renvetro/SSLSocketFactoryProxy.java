/*
 * Forwards every SSLSocketFactory call to a wrapped factory, so subclasses can override single
 * methods and change arguments before delegating. The wrapped factory is either passed to the
 * constructor or, if none was passed, fetched on first use from the default SSLContext and then
 * kept.
 */
package de.obvara.stage.security.certificate.renvetro;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Proxy class for {@link SSLSocketFactory}.
 * </p>
 * By default, it uses the "default" SSLContext by {@link SSLContext#getDefault()}.
 * A different implementation can be set by calling the appropriate constructor.
 */
public abstract class SSLSocketFactoryProxy extends SSLSocketFactory {

	private SSLSocketFactory impl;

	protected SSLSocketFactory getImpl() {
		if (impl == null) {
			try {
				impl = SSLContext.getDefault().getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
				// A NoSuchAlgorithmException from the default context is rethrown unchecked, so it
				// surfaces on the first socket or cipher suite call.
				throw new RuntimeException(e);
			}
		}
		return impl;
	}

	protected SSLSocketFactoryProxy() {
		// Default constructor uses the default SSL socket factory.
	}
	
	/**
	 * Passing null here behaves like the default constructor, since getImpl fills a null field on
	 * first use.
	 */
	protected SSLSocketFactoryProxy(SSLSocketFactory impl) {
		this.impl = impl;
	}
	
	/**
	 * Layered variant that wraps an already connected socket; it is the method
	 * SNIDisabledSocketFactory overrides to replace the host name.
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return getImpl().createSocket(s, host, port, autoClose);
	}
	
	public String [] getDefaultCipherSuites() {
		return getImpl().getDefaultCipherSuites();
	}
	
	public String [] getSupportedCipherSuites() {
		return getImpl().getSupportedCipherSuites();
	}

	public Socket createSocket(InetAddress address,	int port, InetAddress localAddress, int localPort) throws IOException {
		return getImpl().createSocket(address, port, localAddress, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return getImpl().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return getImpl().createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getImpl().createSocket(host, port);
	}
}
