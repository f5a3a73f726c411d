/*
 * Checks KeyStoreFacade and the certificate providers built on it, using two identities generated
 * once for the class: Alice, whose subject also carries an organization, and Bob. Type detection
 * runs on file names alone. The other tests write PKCS12, DER certificate and PKCS#7 files to a
 * temporary folder, load them through the facade or KeyStoreFactory, and compare the certificates
 * and keys that come back. The last test looks certificates up through CertificateProviderTools by
 * several kinds of identifier, by argument maps and by X509CertificateSelector.
 */
package de.obvara.security.certificate.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.identity.Identity;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key store files by type, their certificates and private keys, and certificate selectors.
 */
class CertificateProviderRulesTest {

	/**
	 * Holds Alice's key and certificate; several tests place both into key stores.
	 */
	static Identity alice;

	/**
	 * Only Bob's certificate is kept, so he appears in stores as a certificate entry without a
	 * key.
	 */
	static IX509PublicKeyCertificate bob;

	@BeforeAll
	static void setUp() throws Exception {
		// The provider is installed before the identities below generate their keys.
		new BouncyCastleProviderInstaller().install();
		// Only Alice gets an organization, which lets the "O=Acme" lookup later match her alone.
		alice = Identity.create("alice", Args.createNamed("certificate", Args.createNamed("commonName", "Alice", "organization", "Acme"),
				"key", Args.createNamed("keySize", 1024)));
		bob = Identity.create("bob", Args.createNamed("certificate", Args.createNamed("commonName", "Bob"),
				"key", Args.createNamed("keySize", 1024))).getEntity().getCertificate();
	}

	@Test
	void fileTypeChoosesFormat() {
		// The type comes from the file name. The extension checks ignore case, as "a.PFX" and
		// "x.DER" show; an unrecognised extension such as ".crt" gives null, and a name without
		// any extension gives JKS.
		assertEquals("JKS", new KeyStoreFacade(new FileLocator("a.jks")).getType());
		assertEquals("PKCS12", new KeyStoreFacade(new FileLocator("a.PFX")).getType());
		assertEquals("PEM", new KeyStoreFacade(new FileLocator("a.pem")).getType());
		assertEquals("PKCS#7", new KeyStoreFacade(new FileLocator("a.p7c")).getType());
		assertNull(new KeyStoreFacade(new FileLocator("a.crt")).getType());
		assertEquals("JKS", new KeyStoreFacade(new FileLocator("keystore")).getType());
		assertTrue(KeyStoreFacade.isCER(new FileLocator("x.DER")));
		assertFalse(KeyStoreFacade.isJKS(new FileLocator("x.p12")));
		// PKCS12 files require a store password, while PEM files require no key password.
		assertTrue(new KeyStoreFacade(new FileLocator("a.p12")).needsKeyStorePassword());
		assertFalse(new KeyStoreFacade(new FileLocator("a.pem")).needsKeyPassword());
	}

	@Test
	void pkcs12KeyEntryKeepsItsPrivateKey(@TempDir Path dir) throws Exception {
		File file = dir.resolve("alice.p12").toFile();
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		// The key entry and the store share the password "pw"; Bob is added as a certificate entry
		// only.
		p12.setKeyEntry("alice", alice.getEntity().getPrivateKey(), "pw".toCharArray(),
				new java.security.cert.Certificate[] { alice.getEntity().getCertificate().toJavaCertificate() });
		p12.setCertificateEntry("bob", bob.toJavaCertificate());
		try (OutputStream os = new FileOutputStream(file)) {
			p12.store(os, "pw".toCharArray());
		}

		// The factory picks the facade type from the ".p12" name; load with the store password
		// comes before reading entries.
		KeyStoreFacade facade = (KeyStoreFacade) KeyStoreFactory.get().create(new FileLocator(file));
		facade.load("pw".toCharArray());
		List<IX509Certificate> keys = new java.util.ArrayList<>();
		// Only key entries are listed, so Bob's certificate entry is absent.
		facade.getKeyEntities().forEachRemaining(keys::add);
		assertEquals(Arrays.asList(alice.getEntity().getCertificate()), keys);
		IPrivateKeyProvider keyProvider = (IPrivateKeyProvider) keys.get(0).getAttribute(IPrivateKeyProvider.class);
		// no key password given: the store password opens the key
		assertEquals(alice.getEntity().getPrivateKey(), keyProvider.getPrivateKey((IX509PublicKeyCertificate) keys.get(0), () -> Secret.EMPTY));
		// Bob has a certificate entry but no key entry, so no private key is found for him.
		assertFalse(keyProvider.hasPrivateKey(bob));
		assertTrue(facade.getCertificateProvider().containsCertificate(bob));

		// the same file named as an argument, with its password
		ICertificateProvider provider = CertificateProviderTools.getCertificateProvider(
				Args.createNamed("store", file.getPath(), "storePassword", "pw".toCharArray()), "store", null);
		// The store argument is a path string, opened with the storePassword argument; "Bob" is
		// then resolved against its certificates.
		assertEquals(bob, CertificateProviderTools.lookupCertificate(provider, "Bob"));
	}

	@Test
	void keyEntryIsFoundForAnEqualCertificate() throws Exception {
		// The locator names a file that is never written; create makes an empty store in memory,
		// which receives the key entry below.
		KeyStoreFacade facade = KeyStoreFacade.createPKCS12(new FileLocator("alice.p12"));
		facade.create();
		facade.getKeyStore().setKeyEntry("alice", alice.getEntity().getPrivateKey(), "pw".toCharArray(),
				new java.security.cert.Certificate[] { alice.getEntity().getCertificate().toJavaCertificate() });
		// equal to the store's certificate, not the same instance
		IX509PublicKeyCertificate equal = alice.getEntity().getCertificate();
		assertTrue(((IPrivateKeyProvider) facade.getCertificateProvider()).hasPrivateKey(equal));
		// A provider built directly on the same JDK key store, with null as its second argument,
		// gives the same answer as the facade's provider.
		assertTrue(new KeyStoreCertificateProvider(facade.getKeyStore(), null).hasPrivateKey(equal));
	}

	@Test
	void certificateFileSavedAfterLoadIsReadAgain(@TempDir Path dir) throws Exception {
		File file = dir.resolve("bob.cer").toFile();
		// The file holds Bob's DER encoding under a ".cer" name.
		Files.write(file.toPath(), bob.getEncoded());
		KeyStoreFacade facade = new KeyStoreFacade(new FileLocator(file));
		facade.load();
		try (OutputStream os = new FileOutputStream(file)) {
			// The loaded store is written back over the same file with no password, and the second
			// load must read exactly Bob again.
			facade.getKeyStore().store(os, null);
		}
		facade.load();
		assertEquals(Arrays.asList(bob), toList(facade.getCertificateEntities()));
	}

	@Test
	void pkcs7FileHoldsCertificatesOnly(@TempDir Path dir) throws Exception {
		File file = dir.resolve("chain.p7b").toFile();
		// Under the ".p7b" name the facade holds certificates only.
		KeyStoreFacade out = new KeyStoreFacade(new FileLocator(file));
		out.create();
		out.getKeyStore().setCertificateEntry("a", alice.getEntity().getCertificate().toJavaCertificate());
		out.getKeyStore().setCertificateEntry("b", bob.toJavaCertificate());
		// Adding a key entry is rejected with a KeyStoreException, so the file holds just the two
		// certificates.
		assertThrows(java.security.KeyStoreException.class,
				() -> out.getKeyStore().setKeyEntry("k", alice.getEntity().getPrivateKey(), new char[0],
						new java.security.cert.Certificate[] { alice.getEntity().getCertificate().toJavaCertificate() }));
		try (OutputStream os = new FileOutputStream(file)) {
			out.getKeyStore().store(os, null);
		}

		KeyStoreFacade in = (KeyStoreFacade) KeyStoreFactory.get().create(new FileLocator(file));
		in.load();
		List<IX509Certificate> read = new java.util.ArrayList<>();
		in.getCertificateEntities().forEachRemaining(read::add);
		assertEquals(2, read.size());
		assertTrue(read.contains(bob));
		// The store read back has certificates but no key entries.
		assertFalse(in.getKeyEntities().hasNext());
	}

	@Test
	void selectorsFindCertificates() throws Exception {
		ICertificateProvider provider = new CollectionCertificateProvider(Arrays.asList(alice.getEntity().getCertificate(), bob));
		IX509Certificate a = alice.getEntity().getCertificate();
		// The same provider answers lookups by unique identifier, by decimal serial number, by a
		// subject attribute and by the encoded certificate bytes; a common name that neither
		// certificate holds gives null.
		assertSame(a, CertificateProviderTools.lookupCertificate(provider, CertificateTools.getUniqueIdentifier(a)));
		assertSame(bob, CertificateProviderTools.lookupCertificate(provider, bob.getSerialNumber().toString()));
		assertSame(a, CertificateProviderTools.lookupCertificate(provider, "O=Acme"));
		assertSame(bob, CertificateProviderTools.lookupCertificate(provider, bob.getEncoded()));
		assertNull(CertificateProviderTools.lookupCertificate(provider, "CN=Carol"));
		// The id list mixes a name string and a certificate object, and both resolve, giving two
		// certificates.
		assertEquals(2, CertificateProviderTools.getCertificates(Args.createNamed("ids", Arrays.asList("Alice", bob)), "ids", provider).size());

		// an argument holding a certificate gives it; a missing one gives null or the default
		assertSame(bob, CertificateProviderTools.getCertificate(Args.createNamed("c", bob), "c", null));
		// A missing argument gives null even when a provider is at hand, while a missing store
		// argument gives back the default provider.
		assertNull(CertificateProviderTools.getCertificate(Args.create(), "c", provider));
		assertSame(provider, CertificateProviderTools.getCertificateProvider(Args.create(), "store", provider));
		// A name string with no provider to resolve it cannot become a certificate, and a store
		// path to a missing file cannot be opened; both raise ObjectCreationException.
		assertThrows(ObjectCreationException.class, () -> CertificateProviderTools.getCertificate(Args.createNamed("c", "Bob"), "c", null));
		assertThrows(ObjectCreationException.class,
				() -> CertificateProviderTools.getCertificateProvider(Args.createNamed("store", "/no/such/file.jks"), "store", null));
		assertNotNull(CertificateProvider.get());

		// the selector: issuer and serial pick one certificate
		X509CertificateSelector selector = X509CertificateSelector.createFrom(bob);
		assertEquals(Arrays.asList(bob), toList(provider.lookupCertificates(selector)));
		// A fresh selector with only the subject set matches Alice alone, since Bob's subject
		// differs.
		selector = new X509CertificateSelector();
		selector.setSubject(a.getSubjectX500Principal());
		assertEquals(Arrays.asList(a), toList(provider.lookupCertificates(selector)));
	}

	/**
	 * Drains the iterator into a new list, keeping the iteration order.
	 */
	static List<IX509Certificate> toList(java.util.Iterator<IX509Certificate> it) {
		List<IX509Certificate> result = new java.util.ArrayList<>();
		it.forEachRemaining(result::add);
		return result;
	}
}
