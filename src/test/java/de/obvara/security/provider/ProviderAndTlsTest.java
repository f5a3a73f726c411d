/*
 * Checks that the provider installers register the expected JCA providers, and that an identity
 * can back a real TLS handshake. The first test installs ObvaraProvider twice and BouncyCastle
 * once, then inspects the JVM-wide provider list. The second builds a server SSLContext from the
 * identity's key store and a client context through SslContextBuilder from a PKCS#12 trust file,
 * then echoes one byte over a loopback socket.
 */
package de.obvara.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.obvara.security.identity.Identity;
import de.obvara.security.ssl.SslContextBuilder;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JCA provider installers, and a TLS connection whose server context is built from an
 * identity and whose client context trusts it through a trust store alone.
 */
class ProviderAndTlsTest {

	/**
	 * JUnit injects a fresh temporary directory for each test and removes it afterwards; it holds
	 * the trust store file.
	 */
	@TempDir
	Path dir;

	@Test
	void installersRegisterProviders() {
		// Installing changes the JVM-wide Security provider list, so the change stays visible to
		// later tests in the same JVM.
		new ObvaraProviderInstaller().install();
		Provider first = Security.getProvider(ObvaraProvider.NAME);
		assertNotNull(first.getService("KeyStore", "PKCS#7"));
		assertNotNull(first.getService("KeyStore", "PEM"));
		// installing again replaces the registration: still exactly one "obvara"
		new ObvaraProviderInstaller().install();
		assertEquals(1, java.util.Arrays.stream(Security.getProviders()).filter(p -> p.getName().equals("obvara")).count());

		new BouncyCastleProviderInstaller().install();
		// Index 0 of Security.getProviders() is the most preferred provider, so "BC" is tried
		// first wherever no provider is named.
		assertEquals("BC", Security.getProviders()[0].getName());
	}

	@Test
	void tlsContextFromIdentity() throws Exception {
		new BouncyCastleProviderInstaller().install();
		Identity identity = Identity.create("tls", Args.createNamed("certificate", Args.createNamed("commonName", "localhost")));
		// server: key managers from the identity's key store
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The identity's secret serves as the password that unlocks its private key inside the key
		// store.
		kmf.init(identity.getKeyStore(), identity.getSecret().getChars());
		SSLContext server = SSLContext.getInstance("TLS");
		// The null trust managers and random leave the JSSE defaults in place, and by default the
		// server does not ask for a client certificate.
		server.init(kmf.getKeyManagers(), null, null);
		// client: 044's SslContextBuilder with a trust store file that holds the identity's
		// certificate only, and no key store
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		// This is the client's only trusted entry, so the handshake succeeds only because the
		// server presents this certificate.
		trust.setCertificateEntry("tls", identity.getEntity().getCertificate().toJavaCertificate());
		File trustFile = dir.resolve("trust.p12").toFile();
		try (OutputStream os = new FileOutputStream(trustFile)) {
			trust.store(os, "secret".toCharArray());
		}
		SslContextBuilder builder = SslContextBuilder.create();
		builder.setTrustStoreName(trustFile.getPath());
		builder.setTrustStorePassword(Secret.parse("secret"));
		SSLContext client = builder.build();

		// Port 0 lets the system choose a free port, which the client reads back with
		// getLocalPort.
		try (SSLServerSocket serverSocket = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0)) {
			// accept blocks until the client connects, so the server side runs on another thread;
			// it reads one byte and answers with that value plus one.
			CompletableFuture<Integer> echo = CompletableFuture.supplyAsync(() -> {
				try (SSLSocket socket = (SSLSocket) serverSocket.accept()) {
					InputStream in = socket.getInputStream();
					int value = in.read();
					socket.getOutputStream().write(value + 1);
					return value;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("localhost", serverSocket.getLocalPort())) {
				OutputStream out = socket.getOutputStream();
				out.write(41);
				out.flush();
				// 41 was sent and the server adds one, so reading 42 proves the full round trip
				// over TLS.
				assertEquals(42, socket.getInputStream().read());
				// The session's peer principal is the identity's subject, so the server
				// authenticated with the identity's certificate.
				assertEquals(identity.getEntity().getCertificate().getSubjectX500Principal(),
						socket.getSession().getPeerPrincipal());
			}
			// The timeout stops a stuck server thread from hanging the test, and the value checks
			// that the server really read 41.
			assertEquals(41, echo.get(10, TimeUnit.SECONDS));
		}
	}
}
