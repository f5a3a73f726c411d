/*
 * Wraps another SSLSocketFactory so that every socket it makes can be adjusted in one place. Each
 * createSocket overload logs at trace level, lets the wrapped factory build the socket, casts it
 * to SSLSocket and passes it to customizeSocket before returning it. customizeSocket applies the
 * protocol and cipher suite arrays held by this instance, if set, and adds a listener that logs
 * the negotiated session. Those arrays are read only when a socket is created, so set them before
 * creating sockets. The disabled cipher suite list is static and shared by every instance.
 */
package de.obvara.security.ssl;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This SSLSocketFactory implementation delegates most methods to a wrapped
 * SSLSocketFactory and customizes the sockets it creates.
 * 
 */
public class DelegatingSslSocketFactory extends SSLSocketFactory {

	private static final ILogger Log = de.obvara.tools.yalf.common.LogTools.getLogger(PACKAGE.class);

	/* Recommended protocols */
	private static final String[] TR_2012_RECOMMENDED_PROTOCOLS = new String[] {
			"TLSv1.2" };

	/* Recommended cipher suites */
	private static final String[] TR_2012_RECOMMENDED_CIPHER_SUITES = new String[] {
			"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_128_GCM_SHA256",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_256_GCM_SHA384",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
			"TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
			"TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_DH_DSS_WITH_AES_128_CBC_SHA256",
			"TLS_DH_DSS_WITH_AES_128_GCM_SHA256",
			"TLS_DH_DSS_WITH_AES_256_CBC_SHA256",
			"TLS_DH_DSS_WITH_AES_256_GCM_SHA384",
			"TLS_DH_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_DH_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_DH_RSA_WITH_AES_256_CBC_SHA256",
			"TLS_DH_RSA_WITH_AES_256_GCM_SHA384" };
	
	/**
	 * Shared across all instances and threads; it starts as an immutable empty list and the setter
	 * replaces the whole reference with a copy.
	 */
	private static List<String> DisabledCipherSuites = Collections.emptyList();
	
	public static List<String> getDisabledCipherSuites() {
		// Returns a new ArrayList so callers can modify the result without touching the shared
		// list, which may also be the immutable initial empty list.
		return new ArrayList<>(DisabledCipherSuites);
	}

	public static void setDisabledCipherSuites(List<String> disabledCipherSuites) {
		Log.log(Level.INFO, "SSL socket factory disable cipher suites " + disabledCipherSuites);
		// Copies the argument so later changes to the caller's list have no effect here; a null
		// argument is logged first and then throws NullPointerException from the ArrayList
		// constructor.
		DisabledCipherSuites = new ArrayList<>(disabledCipherSuites);
	}

	/**
	 * Every socket, and the default and supported cipher suite queries, come from this wrapped
	 * factory.
	 */
	private final SSLSocketFactory socketFactory;

	/**
	 * Null keeps whatever protocols the wrapped factory enables; the array is kept by reference,
	 * not copied.
	 */
	private String[] enabledProtocols;

	/**
	 * Null keeps the wrapped factory's cipher suites; the array is kept by reference.
	 */
	private String[] enabledCipherSuites;

	public DelegatingSslSocketFactory(SSLSocketFactory socketFactory) {
		super();
		this.socketFactory = socketFactory;
	}

	@Override
	public Socket createSocket() throws IOException {
		Log.log(Level.TRACE, "SSL socket created");
		// The cast throws ClassCastException if the wrapped factory returns a plain Socket; the
		// socket is unconnected, so customization happens before any handshake.
		SSLSocket socket = (SSLSocket) getSocketFactory().createSocket();
		customizeSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Log.log(Level.TRACE, "SSL socket to " + host + ":" + port + " created");
		SSLSocket socket = (SSLSocket) getSocketFactory().createSocket(host,
				port);
		customizeSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		// Unlike the other overloads, this logs address.getHostName(), which can trigger a reverse
		// name lookup.
		Log.log(Level.TRACE, "SSL socket to " + address.getHostName() + ":" + port
				+ " created");
		SSLSocket socket = (SSLSocket) getSocketFactory().createSocket(address,
				port, localAddress, localPort);
		customizeSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		Log.log(Level.TRACE, "SSL socket to " + host + ":" + port + " created");
		// Layers TLS over the already connected socket s; autoClose decides whether closing the
		// SSL socket also closes s.
		SSLSocket socket = (SSLSocket) getSocketFactory().createSocket(s, host,
				port, autoClose);
		customizeSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		Log.log(Level.TRACE, "SSL socket to " + host + ":" + port + " created");
		SSLSocket socket = (SSLSocket) getSocketFactory()
				.createSocket(host, port);
		customizeSocket(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		Log.log(Level.TRACE, "SSL socket to " + host + ":" + port + " created");
		SSLSocket socket = (SSLSocket) getSocketFactory().createSocket(host,
				port, localHost, localPort);
		customizeSocket(socket);
		return socket;
	}

	/**
	 * Runs once for each created socket; setters called afterwards do not change sockets that
	 * already exist.
	 */
	protected void customizeSocket(final SSLSocket socket) {
		if (enabledProtocols != null) {
			socket.setEnabledProtocols(getEnabledProtocols());
		}
		if (enabledCipherSuites != null) {
			socket.setEnabledCipherSuites(getEnabledCipherSuites());
		}
		// A new listener is added to each socket and runs after every completed handshake on it,
		// logging peer host, port, protocol and cipher suite.
		socket
				.addHandshakeCompletedListener(new HandshakeCompletedListener() {

					public void handshakeCompleted(HandshakeCompletedEvent event) {
						SSLSession session = event.getSession();
						String host = session.getPeerHost();
						int port = session.getPeerPort();
						Log.trace("SSL socket {}:{} connected", host, port);
						Log.trace("SSL socket {}:{} protocol {}", host, port,
								session.getProtocol());
						Log.trace("SSL socket {}:{} ciphersuite {}", host,
								port, session.getCipherSuite());
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		// Reports the wrapped factory's defaults, not the enabledCipherSuites set on this
		// instance.
		return getSocketFactory().getDefaultCipherSuites();
	}

	public String[] getEnabledCipherSuites() {
		return enabledCipherSuites;
	}

	public String[] getEnabledProtocols() {
		return enabledProtocols;
	}

	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		return getSocketFactory().getSupportedCipherSuites();
	}

	public void setEnabledCipherSuites(String[] enabledCipherSuites) {
		this.enabledCipherSuites = enabledCipherSuites;
	}

	public void setEnabledProtocols(String[] enabledProtocols) {
		this.enabledProtocols = enabledProtocols;
	}

}
