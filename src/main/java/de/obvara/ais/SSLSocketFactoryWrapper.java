/*
 * Delegates every socket creation to the wrapped factory and passes the result through configure,
 * which applies the stored SSL parameters to SSL sockets. Cipher suite queries go straight to the
 * wrapped factory.
 */
package de.obvara.ais;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that hands out the sockets of another one with the given SSL parameters set
 * (the SNI server name of the AIS host).
 */
public class SSLSocketFactoryWrapper extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	private final SSLParameters sslParameters;

	public SSLSocketFactoryWrapper(SSLSocketFactory factory, SSLParameters sslParameters) {
		super();
		this.factory = factory;
		this.sslParameters = sslParameters;
	}

	/**
	 * Sockets that are not SSLSockets pass through unchanged instead of failing.
	 */
	protected Socket configure(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setSSLParameters(sslParameters);
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// The unconnected socket gets its parameters before it is connected, so they are in place
		// when the handshake runs.
		return configure(factory.createSocket());
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return configure(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return configure(factory.createSocket(address, port, localAddress, localPort));
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// A socket layered over an existing one also goes through configure, so layered sockets
		// carry the same parameters as direct ones.
		return configure(factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return configure(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return configure(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}
}
