/*
 * Holds the settings and shared state for HTTP remote calls: one lazily built HttpClient,
 * timeouts, username/password credentials, SSL key and trust stores, an optional encoder and a
 * registry of decoders by content type. getHttpClient builds the client from these settings on
 * first use. Setters that affect the client therefore only take effect after reset drops it.
 * executeBefore adds session parameters to each call. selectDecoder and selectEncoder choose the
 * body codecs that HttpRemoteObject forwards to HttpRemoteCall.
 */
package de.obvara.tools.http.rpc;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.http.content.HttpEntityApplicationOctetDecoder;
import de.obvara.tools.http.content.HttpEntityAutoEncoder;
import de.obvara.tools.http.content.HttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityEncoder;
import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.http.httpcomponents.HttpClientFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.net.SSLEnvironment;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallConfigurationException;
import de.obvara.tools.remote.RemoteContext;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRemoteContext extends RemoteContext {

	/**
	 * One host, port, realm, user and password entry; entries are only collected here and are
	 * turned into AuthScope credentials when the client is built.
	 */
	class CredentialDefinition {
		public String host;
		public String password;
		public int port;
		public String realm;
		public String user;

		public CredentialDefinition(String host, int port, String realm,
				String user, String password) {
			super();
			this.host = host;
			this.port = port;
			this.realm = realm;
			this.user = user;
			this.password = password;
		}

	}

	/**
	 * Decoders registered on this context, keyed by exact content-type name; selectDecoder checks
	 * them before the global lookup.
	 */
	private final Map<String, IHttpEntityDecoder> decoderRegistry = new HashMap<String, IHttpEntityDecoder>();
	/**
	 * Both timeouts default to 60000 ms, that is 60 seconds, and are copied into the client's
	 * parameters when it is built.
	 */
	private int connectionTimeout = 60000;
	private ICredentialProvider credentialProvider;
	/**
	 * Later addCredential calls do not reach an already built client until reset forces a rebuild.
	 */
	private List<CredentialDefinition> credentials = new ArrayList<CredentialDefinition>();

	/**
	 * Null until the first getHttpClient and again after reset.
	 */
	private HttpClient httpClient;

	/**
	 * The password arrays are stored by reference exactly as passed to the setters.
	 */
	private char[] keyPassword;
	private ILocator keyStoreLocator;
	private char[] keyStorePassword;

	private int socketTimeout = 60000;
	/**
	 * true selects strict hostname checking of server certificates; false accepts any host name.
	 */
	private boolean sslHostVerification = true;
	private ILocator trustStoreLocator;
	private char[] trustStorePassword;

	private IHttpEntityEncoder encoder;

	public HttpRemoteContext() {
		super();
	}

	/**
	 * Add an additional credential to the credential store.
	 * 
	 * @param host
	 * @param port
	 * @param realm
	 * @param user
	 * @param password
	 */
	public void addCredential(String host, int port, String realm, String user,
			String password) {
		credentials.add(new CredentialDefinition(host, port, realm, user,
				password));
	}

	/**
	 * Registers an https scheme on the client's connection manager, using the SSL context from
	 * createSSLContext and the chosen hostname verifier. 443 is the port used when the URL gives
	 * none.
	 */
	protected void configureHttpClientSsl(DefaultHttpClient httpClient)
			throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException, KeyManagementException,
			UnrecoverableKeyException, GeneralSecurityException {
		X509HostnameVerifier verifier;
		if (isSslHostVerification()) {
			verifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
		} else {
			verifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
		}
		SSLContext context = createSSLContext();
		SSLSocketFactory sf = new SSLSocketFactory(context, verifier);
		Scheme httpsScheme = new Scheme("https", 443, sf);
		httpClient.getConnectionManager().getSchemeRegistry()
				.register(httpsScheme);
	}

	/**
	 * When neither a trust store nor a key store is configured, the shared SSLEnvironment context
	 * is used. Otherwise a new TLS context is built from both stores. A null trust store passed to
	 * TrustManagerFactory.init means the JVM's default trust material is used, so configuring only
	 * a key store still trusts the default certificates.
	 */
	protected SSLContext createSSLContext()
			throws GeneralSecurityException, IOException {
		KeyStore trustStore = createTrustStore();
		KeyStore keyStore = createKeyStore();
		// A null key password stays null when it is passed to the key manager factory.
		String keyPasswordStr = getKeyPassword() == null ? null : new String(
				getKeyPassword());
		if ((trustStore == null) && (keyStore == null)) {
			return SSLEnvironment.get().createSslContext();
		} else {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
			TrustManager[] trustManagers = trustManagerFactory
					.getTrustManagers();
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, keyPasswordStr != null ? keyPasswordStr.toCharArray() : null); //$NON-NLS-1$
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
			SSLContext sc = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			// A null SecureRandom lets the TLS implementation use its default source.
			sc.init(keyManagers, trustManagers, null);
			return sc;
		}
	}

	/**
	 * The factory's client is cast to DefaultHttpClient, so a factory returning any other type
	 * fails here with a ClassCastException.
	 */
	protected DefaultHttpClient createHttpClient()
			throws RemoteCallConfigurationException {
		DefaultHttpClient httpClient = (DefaultHttpClient) HttpClientFactory
				.get().createHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, getSocketTimeout());

		// credentials
		for (CredentialDefinition credential : credentials) {
			// Each stored definition becomes an AuthScope of host, port and realm, mapped to plain
			// username/password credentials.
			AuthScope authScope = new AuthScope(credential.host,
					credential.port, credential.realm);
			Credentials credentials = new UsernamePasswordCredentials(
					credential.user, credential.password);
			httpClient.getCredentialsProvider().setCredentials(authScope,
					credentials);
		}

		//
		// ssl
		//
		try {
			// Any SSL setup failure, such as an unreadable store or a wrong password, is wrapped
			// as a configuration exception. Because the exception propagates before assignment,
			// getHttpClient leaves the field null and tries again on the next call.
			configureHttpClientSsl(httpClient);
		} catch (Exception e) {
			throw new RemoteCallConfigurationException(e.getMessage(), e);
		}
		return httpClient;
	}

	/**
	 * A missing locator means there is no key store. The store uses the JVM's default keystore
	 * type, and the stream is closed in finally even when load fails.
	 */
	protected KeyStore createKeyStore() throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException {
		if (getKeyStoreLocator() == null) {
			return null;
		}
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = null;
		try {
			in = getKeyStoreLocator().getInputStream();
			ks.load(in, getKeyStorePassword());
			return ks;
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Same rules as createKeyStore, but reading the trust store locator and the trust store
	 * password.
	 */
	protected KeyStore createTrustStore() throws KeyStoreException,
			IOException, NoSuchAlgorithmException, CertificateException {
		if (getTrustStoreLocator() == null) {
			return null;
		}
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = null;
		try {
			in = getTrustStoreLocator().getInputStream();
			ks.load(in, getTrustStorePassword());
			return ks;
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * When a session id is present, each call gets _session.id, plus _session.lazy=true if the
	 * session is lazy; without a session id nothing is added.
	 */
	@Override
	public void executeBefore(RemoteCall remoteCall) {
		super.executeBefore(remoteCall);
		String sessionId = getSessionId();
		if (sessionId != null) {
			remoteCall.addParameter("_session.id", sessionId);
			if (isSessionLazy()) {
				remoteCall.addParameter("_session.lazy",
						Boolean.valueOf(true));
			}
		}
	}

	/**
	 * The number of milliseconds until a connection is etablished. A value of
	 * 0. means the timeout is not used. The default value is 60000.
	 * 
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Falls back to the global CredentialProvider.get() as long as none has been set.
	 */
	public ICredentialProvider getCredentialProvider() {
		if (credentialProvider == null) {
			return CredentialProvider.get();
		}
		return credentialProvider;
	}

	public IHttpEntityEncoder getEncoder() {
		return encoder;
	}

	/**
	 * Before each client build, the JVM-wide property java.net.useSystemProxies is set to true;
	 * this affects the whole process, not just this context.
	 */
	public HttpClient getHttpClient() throws RemoteCallConfigurationException {
		if (httpClient == null) {
			System.setProperty("java.net.useSystemProxies", "true");
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	public char[] getKeyPassword() {
		return keyPassword;
	}

	public ILocator getKeyStoreLocator() {
		return keyStoreLocator;
	}

	public char[] getKeyStorePassword() {
		return keyStorePassword;
	}

	/**
	 * The number of milliseconds until a socket etablished by the connection
	 * will time out. The default value is 60000.
	 * 
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	public ILocator getTrustStoreLocator() {
		return trustStoreLocator;
	}

	public char[] getTrustStorePassword() {
		return trustStorePassword;
	}

	public boolean isSslHostVerification() {
		return sslHostVerification;
	}

	/**
	 * Exact-key lookup; returns null when nothing is registered for that content type.
	 */
	public IHttpEntityDecoder lookupDecoder(String contentType) {
		return decoderRegistry.get(contentType);
	}

	/**
	 * Registering the same content type again replaces the earlier decoder.
	 */
	public void registerDecoder(String contentType,
			IHttpEntityDecoder functionalExtensionDecoder) {
		decoderRegistry.put(contentType, functionalExtensionDecoder);
	}

	/**
	 * Reset this context and recover (if possible) from error state. A reset
	 * closes all managed connections; the http client is recreated on next
	 * use.
	 * 
	 */
	public void reset() {
		// HttpRemoteCall calls this after unexpected send failures while still holding the lock on
		// the old client. Shutting down closes its pooled connections, and nulling the field makes
		// getHttpClient build a new client.
		if (httpClient != null) {
			// reset already setup connections
			httpClient.getConnectionManager().shutdown();
			// recreate connection pool
			httpClient = null;
		}

	}

	/**
	 * Decoders are tried in order: this context's registry, then the global HttpEntityDecoder
	 * lookup, then a new octet-stream decoder. As a result, a decoder is always returned. null is
	 * passed as the default name when reading the content type.
	 */
	protected IHttpEntityDecoder selectDecoder(Header[] headers) {
		String contentType = HttpCTools.getContentTypeName(headers, null); //$NON-NLS-1$

		// first lookup explicit registered decoder
		IHttpEntityDecoder decoder = lookupDecoder(contentType);
		// else look in function extension registry
		if (decoder == null) {
			decoder = HttpEntityDecoder.lookupDecoder(contentType);
		}

		if (decoder == null) {
			decoder = new HttpEntityApplicationOctetDecoder(); 
		}
		return decoder;
	}

	/**
	 * obj is not used. The configured encoder is returned if there is one; otherwise a new auto
	 * encoder is created for each call.
	 */
	protected IHttpEntityEncoder selectEncoder(Object obj) {
		IHttpEntityEncoder encoder = getEncoder();
		if (encoder == null) {
			encoder = new HttpEntityAutoEncoder();
		}
		return encoder;
	}

	/**
	 * The number of milliseconds until a connection is etablished. A value of
	 * 0. means the timeout is not used. The default value is 60000.
	 * 
	 * @param connectionTimeout
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Set the credential provider to be used to lookup credentials needed. If
	 * this is not set, {@link CredentialProvider#get()} is used.
	 * 
	 * @param credentialProvider
	 */
	public void setCredentialProvider(ICredentialProvider credentialProvider) {
		this.credentialProvider = credentialProvider;
	}

	public void setEncoder(IHttpEntityEncoder encoder) {
		this.encoder = encoder;
	}

	public void setKeyPassword(char[] keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyStoreLocator(ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
	}

	public void setKeyStorePassword(char[] keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * The number of milliseconds until a socket etablished by the connection
	 * will time out. The default value is 60000.
	 * 
	 * @param socketTimeout
	 * 
	 */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setSslHostVerification(boolean sslHostVerification) {
		this.sslHostVerification = sslHostVerification;
	}

	public void setTrustStoreLocator(ILocator trustStoreLocator) {
		this.trustStoreLocator = trustStoreLocator;
	}

	public void setTrustStorePassword(char[] trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

}
