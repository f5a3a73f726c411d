package de.obvara.security.virtualkeystore.importer.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The key entry of a JKS file is imported as an ID entry of the virtual key store, protected by
 * the new ID password.
 */
class KeystoreIDCertificateImporterTest {

	@Test
	void keyEntryBecomesIDEntry(@TempDir Path dir) throws Exception {
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				Args.createNamed("commonName", "Importer Test"));
		KeyCertificatePair pair = creator.createEntity();
		KeyStore jks = KeyStore.getInstance("JKS");
		jks.load(null, null);
		jks.setKeyEntry("me", pair.getPrivateKey(), "idpass".toCharArray(),
				new Certificate[] { pair.getCertificate().toJavaCertificate() });
		jks.setCertificateEntry("other", pair.getCertificate().toJavaCertificate());
		File file = dir.resolve("id.jks").toFile();
		try (OutputStream os = new FileOutputStream(file)) {
			jks.store(os, "idpass".toCharArray());
		}

		// the entries are made by the active virtual key store: an in-memory one here (a Spring
		// test may have left the database store active)
		IVirtualKeyStore previous = VirtualKeyStore.get();
		VirtualKeyStore.set(new VirtualKeyStore());
		List<?> entries;
		try {
			entries = (List<?>) FunctorTools.perform(KeystoreIDCertificateImporterFactory.ID, Args.createNamed("locator",
					new FileLocator(file), "idPassword", "idpass".toCharArray(), "idPasswordNew", "newpass".toCharArray()));
		} finally {
			VirtualKeyStore.set(previous);
		}

		assertEquals(1, entries.size());
		IVirtualKeyStoreIDEntry entry = (IVirtualKeyStoreIDEntry) entries.get(0);
		assertArrayEquals(pair.getCertificate().getEncoded(), entry.getCertificate().getEncoded());
		assertEquals(pair.getPrivateKey(), entry.getPrivateKey(new Secret("newpass".toCharArray())));
		assertThrows(UnrecoverableKeyException.class, () -> entry.getPrivateKey(new Secret("idpass".toCharArray())));
	}
}
