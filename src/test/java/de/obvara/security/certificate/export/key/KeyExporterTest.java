/*
 * Runs the key exporter, built by KeyExporterFactory from named arguments, to write a newly
 * certified key into a PKCS#12 file in a temporary directory. The file is then loaded with the
 * standard KeyStore API to check the entry. Password generation and the password file are turned
 * off, so the fixed store and key passwords given are the ones that open the store and the key.
 */
package de.obvara.security.certificate.export.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.export.common.ICertificateExporter;
import de.obvara.security.certificate.export.common.IKeyExporter;
import de.obvara.security.certificate.export.common.StreamCertificateExporter;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A key and its certificate are exported by 045's key exporter into a PKCS#12 key store that
 * holds them under the alias, protected by the passwords given.
 */
class KeyExporterTest {

	/**
	 * JUnit creates this directory for the test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void keyAndCertificateAreWrittenToKeyStore() throws Exception {
		// The provider is installed before keys are generated and exported.
		new BouncyCastleProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keys);
		creator.setName("Exported");
		// Only a name is set, so the certificate is certified by the creator from the key pair
		// alone.
		IX509PublicKeyCertificate certificate = creator.createEntity().getCertificate();

		Path file = dir.resolve("id.p12");
		IArgs args = Args.create();
		args.put(ICertificateExporter.ARG_CERTIFICATE, certificate);
		args.put(IKeyExporter.ARG_PRIVATEKEY, keys.getPrivate());
		// The locator is the file path as a string.
		args.put(StreamCertificateExporter.ARG_LOCATOR, file.toString());
		args.put(KeyExporter.ARG_ALIAS, "me");
		args.put(KeyExporter.ARG_STOREPASSWORD, "store");
		args.put(KeyExporter.ARG_IDPASSWORD, "key");
		args.put(KeyExporter.ARG_GENERATEPASSWORD, false);
		args.put(KeyExporter.ARG_WRITEPASSWORDFILE, false);
		// The file is read only after start() and get() have returned.
		CommonProcessor exporter = (CommonProcessor) new KeyExporterFactory().createInstance(args);
		exporter.start();
		exporter.get();

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file.toFile())) {
			// The store password "store" opens the file; the key entry needs its own password
			// "key" below.
			store.load(in, "store".toCharArray());
		}
		assertTrue(store.isKeyEntry("me"));
		// The certificate must hold the exported public key. The private key is compared only by
		// algorithm.
		assertEquals(keys.getPublic(), store.getCertificate("me").getPublicKey());
		assertEquals(keys.getPrivate().getAlgorithm(), store.getKey("me", "key".toCharArray()).getAlgorithm());
	}
}
