/*
 * Writes a virtual key store, holding a JKS-backed ID entry and a trusted certificate entry, to
 * XML and reads it back. It then checks the entries, their properties and resolvers, and the JCA
 * KeyStore view limited to ID entries. A second test lists certificates through the store's
 * certificate provider. Relative file names in the store resolve against a base directory that
 * must be set on the read store before its entries are accessed.
 */
package de.obvara.security.virtualkeystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A virtual key store (an XML file naming a JKS key and a certificate file) is written and read
 * back, and the JCA view ({@link VirtualKeyStoreSpi}) shows its entries by type; its certificate
 * provider lists each entry's certificate once.
 */
class VirtualKeyStoreTest {

	@BeforeAll
	static void installProvider() {
		// Installs the Bouncy Castle provider before any certificate or key is created.
		new BouncyCastleProviderInstaller().install();
	}

	@Test
	void serializedKeyStoreReadsBack(@TempDir Path dir) throws Exception {
		// Creates a key pair with a certificate whose common name is "VKS Test".
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				Args.createNamed("commonName", "VKS Test"));
		KeyCertificatePair pair = creator.createEntity();
		KeyStore jks = KeyStore.getInstance("JKS");
		// A KeyStore must be loaded before entries are set; load(null, null) starts an empty JKS.
		jks.load(null, null);
		// The key password "secret" differs from the store password "store"; getPrivateKey further
		// down opens the key with "secret".
		jks.setKeyEntry("me", pair.getPrivateKey(), "secret".toCharArray(),
				new Certificate[] { pair.getCertificate().toJavaCertificate() });
		try (OutputStream out = new FileOutputStream(dir.resolve("id.jks").toFile())) {
			jks.store(out, "store".toCharArray());
		}
		// The same certificate is also written as a raw encoded file for the trusted entry.
		java.nio.file.Files.write(dir.resolve("trusted.cer"), pair.getCertificate().getEncoded());

		VirtualKeyStore store = new VirtualKeyStore();
		// Built with false, and the read-back entry reports isTrusted false.
		VirtualKeyStoreIDEntry id = new VirtualKeyStoreIDEntry(false);
		id.setAlias("me");
		// One JKSResolver names both the file and the alias, and serves the certificate as well as
		// the private key. "id.jks" is relative and resolves only after setBaseDir.
		JKSResolver resolver = new JKSResolver("id.jks", "me");
		id.setCertificateResolver(resolver);
		id.setPrivateKeyResolver(resolver);
		id.setProperty("purpose", "signing");
		store.addEntry(id);
		VirtualKeyStoreCertificateEntry trusted = new VirtualKeyStoreCertificateEntry(true);
		trusted.setCertificateResolver(new FileCertificateResolver("trusted.cer"));
		store.addEntry(trusted, true);

		// Serialize and parse round-trip through XML bytes. The read store has no base directory
		// until it is set below.
		byte[] xml = VirtualKeyStoreTools.serialize(store);
		IVirtualKeyStore read = VirtualKeyStoreTools.createVirtualKeyStore(new ByteArrayInputStream(xml));
		((VirtualKeyStore) read).setBaseDir(dir.toFile());

		// Both the ID entry and the trusted certificate entry survive the round-trip.
		assertEquals(2, read.size());
		IVirtualKeyStoreIDEntry readId = (IVirtualKeyStoreIDEntry) read.getEntry("me");
		assertFalse(readId.isTrusted());
		assertEquals("signing", readId.getProperty("purpose"));
		assertArrayEquals(pair.getCertificate().getEncoded(), readId.getCertificate().getEncoded());
		assertEquals(pair.getPrivateKey(), readId.getPrivateKey("secret"));
		// the former resolver name is written under its current one
		IVirtualKeyStoreEntry readTrusted = read.getTrustedCertificateEntries().get(0);
		assertEquals(CERResolver.class, ((CommonVirtualKeyStoreEntry) readTrusted).getCertificateResolver().getClass());
		assertArrayEquals(pair.getCertificate().getEncoded(), readTrusted.getCertificate().getEncoded());

		// An anonymous Provider maps the type "virtual" to VirtualKeyStoreSpi.
		// KeyStore.getInstance with a Provider object uses it directly, without registration in
		// java.security.Security.
		KeyStore ids = KeyStore.getInstance("virtual", new java.security.Provider("vks", "1", "test") {
			{
				put("KeyStore.virtual", VirtualKeyStoreSpi.class.getName());
			}
		});
		// TYPE_IDS limits this view to ID entries, so only "me" is listed as an alias, as a key
		// entry rather than a certificate entry.
		ids.load(new VirtualLoadStoreParameter(read, VirtualKeyStoreSpi.TYPE_IDS));
		assertEquals(List.of("me"), java.util.Collections.list(ids.aliases()));
		assertTrue(ids.isKeyEntry("me"));
		assertFalse(ids.isCertificateEntry("me"));
		// The alias is found by looking up the ID entry's certificate.
		assertEquals("me", ids.getCertificateAlias(pair.getCertificate().toJavaCertificate()));
	}

	@Test
	void providerListsTheCertificateOfAnIdEntryOnce(@TempDir Path dir) throws Exception {
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				Args.createNamed("commonName", "VKS Id"));
		KeyCertificatePair pair = creator.createEntity();
		java.nio.file.Files.write(dir.resolve("id.cer"), pair.getCertificate().getEncoded());

		VirtualKeyStore store = new VirtualKeyStore();
		VirtualKeyStoreIDEntry id = new VirtualKeyStoreIDEntry(false);
		id.setAlias("me");
		id.setCertificateResolver(new FileCertificateResolver(dir.resolve("id.cer").toString()));
		store.addEntry(id);

		List<IX509Certificate> found = new ArrayList<>();
		new VirtualKeyStoreCertificateProvider(store).lookupCertificates(AllCertificateFilter.UNIQUE)
				.forEachRemaining(found::add);
		assertEquals(1, found.size());
	}
}
