package de.obvara.security.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.identity.Identity;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J30: a TLS client context built by 044's SslContextBuilder from a trust store file alone (no key
 * store) connects to a local server whose certificate the store holds.
 */
class SslContextBuilderTest {

	@TempDir
	Path dir;

	@Test
	void trustOnlyClientConnectsToTrustedServer() throws Exception {
		new BouncyCastleProviderInstaller().install();
		KeyCertificatePair server = Identity.create("server",
				Args.createNamed("certificate", Args.createNamed("commonName", "localhost"))).getEntity();
		Certificate certificate = server.getCertificate().toJavaCertificate();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("server", server.getPrivateKey(), "secret".toCharArray(), new Certificate[] { certificate });
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);

		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("server", certificate);
		File trustFile = dir.resolve("trust.p12").toFile();
		try (OutputStream os = new FileOutputStream(trustFile)) {
			trust.store(os, "secret".toCharArray());
		}
		SslContextBuilder builder = SslContextBuilder.create();
		builder.setTrustStoreName(trustFile.getPath());
		builder.setTrustStorePassword(Secret.parse("secret"));
		SSLContext client = builder.build();

		try (SSLServerSocket listener = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0)) {
			CompletableFuture<Void> served = CompletableFuture.runAsync(() -> {
				try (SSLSocket socket = (SSLSocket) listener.accept()) {
					socket.getOutputStream().write(42);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("localhost",
					listener.getLocalPort())) {
				assertEquals(42, socket.getInputStream().read());
			}
			served.get();
		}
	}
}
