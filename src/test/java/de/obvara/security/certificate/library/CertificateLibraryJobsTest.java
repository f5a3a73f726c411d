/*
 * Exercises an in-memory certificate library built on DefaultCertificateLibrary, where
 * certificates reach one mutable folder, either from a JKS file through the key store importer or
 * straight from generated identities. The first test writes a key store, imports its entries, adds
 * each entry's certificate to the folder and reads the set back from the library node. The second
 * runs a folder-based expiry monitor against the library and checks what it reports through the
 * overridden notify. It checks once over all certificates and then again with one path excluded.
 */
package de.obvara.security.certificate.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.library.core.DefaultCertificateLibrary;
import de.obvara.security.certificate.library.monitor.FolderBasedCertificateMonitor;
import de.obvara.security.certificate.library.monitor.FolderBasedCertificateMonitorFactory;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeTools;
import de.obvara.security.certificate.library.node.DefaultCertificateNode;
import de.obvara.security.certificate.library.node.ListCertificateLibraryContainerNode;
import de.obvara.security.identity.Identity;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.importer.keystore.KeystoreCertificateImporterFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates of a key store file imported into the certificate library and read back; the
 * expiry monitor reporting certificates that expire.
 */
class CertificateLibraryJobsTest {

	@BeforeAll
	static void installProvider() {
		// Runs once for the class, before the tests make any identity, key or key store.
		new BouncyCastleProviderInstaller().install();
	}

	/**
	 * A library with one mutable folder; it keeps what the monitor reports.
	 */
	static class TestLibrary extends DefaultCertificateLibrary {

		/**
		 * Created with the library as its owner, and mutable so that add can insert children after
		 * construction.
		 */
		final ListCertificateLibraryContainerNode folder = ListCertificateLibraryContainerNode.createMutable(this);

		/**
		 * Each entry is "type: message", kept in the order notify was called; the monitor test
		 * reads entries by index.
		 */
		final List<String> notifications = new ArrayList<>();

		TestLibrary() {
			// The provider hands back the same folder on every call, so certificates added later
			// show up under the library's node.
			addCertificateLibraryNodeProvider(() -> folder);
		}

		void add(IX509Certificate certificate) {
			folder.addChild(new DefaultCertificateNode(this, certificate));
		}

		@Override
		public void notify(String type, String message) {
			notifications.add(type + ": " + message);
		}
	}

	/**
	 * Offsets are whole days from the current time; for example ("Gone", -10, -1) is valid from
	 * ten days ago until one day ago. The key is 1024 bits.
	 */
	static IX509Certificate certificate(String name, long validFromDays, long validToDays) throws Exception {
		long now = System.currentTimeMillis();
		IArgs args = Args.create();
		args.put("certificate", Args.createNamed("commonName", name, //
				"validFrom", new Date(now + TimeUnit.DAYS.toMillis(validFromDays)), //
				"validTo", new Date(now + TimeUnit.DAYS.toMillis(validToDays))));
		args.put("key", Args.createNamed("keySize", 1024));
		return Identity.create(name, args).getEntity().getCertificate();
	}

	@Test
	void keyStoreCertificatesImportIntoLibraryAndReadBack(@TempDir Path dir) throws Exception {
		Identity alice = Identity.create("alice", Args.createNamed("certificate", Args.createNamed("commonName", "Alice")));
		IX509Certificate bob = certificate("Bob", -1, 30);
		// a JKS file with Alice's key entry and Bob's certificate
		java.security.KeyStore jks = alice.getKeyStore();
		// certificate returns the IX509Certificate type, so the cast is needed to reach
		// toJavaCertificate for the JDK key store.
		jks.setCertificateEntry("bob", bob instanceof de.obvara.security.certificate.IX509PublicKeyCertificate
				? ((de.obvara.security.certificate.IX509PublicKeyCertificate) bob).toJavaCertificate() : null);
		File file = dir.resolve("people.jks").toFile();
		try (OutputStream os = new FileOutputStream(file)) {
			jks.store(os, "storepass".toCharArray());
		}

		// Runs the key store importer by its factory id; the result is expected to hold one entry
		// for Alice's key and one for Bob's certificate.
		@SuppressWarnings("unchecked")
		List<IVirtualKeyStoreEntry> entries = (List<IVirtualKeyStoreEntry>) FunctorTools.perform(
				KeystoreCertificateImporterFactory.ID,
				Args.createNamed("locator", new FileLocator(file), "password", "storepass".toCharArray()));
		TestLibrary library = new TestLibrary();
		for (IVirtualKeyStoreEntry entry : entries) {
			library.add(entry.getCertificate());
		}

		Set<IX509Certificate> read = CertificateLibraryNodeTools.getCertificates(library.getCertificateLibraryNode());
		assertEquals(2, read.size());
		assertTrue(read.contains(alice.getEntity().getCertificate()));
		assertTrue(read.contains(bob));
		// Both certificates sit directly below the library node, with no nested folders.
		assertEquals(2, library.getCertificateLibraryNode().getChildren().size());
	}

	@Test
	void expiryMonitorReportsExpiringAndExpiredCertificates() throws Exception {
		TestLibrary library = new TestLibrary();
		library.add(certificate("Soon", -10, 3));
		library.add(certificate("Gone", -10, -1));
		library.add(certificate("Fine", -10, 365));

		// With a threshold of 14 days, Soon (3 days left) should be reported as about to expire,
		// Gone as expired and Fine (365 days) not at all, which gives two notifications.
		FolderBasedCertificateMonitor monitor = FactoryTools.createInstance(FolderBasedCertificateMonitorFactory.class,
				Args.createNamed("threshold", 14));
		// The library is set before the monitor runs, since it both supplies the folders and
		// receives the notifications.
		monitor.setLibrary(library);
		FunctorTools.asResult(monitor);

		assertEquals(2, library.notifications.size(), library.notifications.toString());
		assertTrue(library.notifications.get(0).startsWith("certificate.willexpire: Certificate 'Soon' at path '/Soon'"),
				library.notifications.get(0));
		// Soon's validTo was set 3 days ahead when it was created, and the check runs a moment
		// later, so less than 3 full days remain; the assertion expects 2.
		assertTrue(library.notifications.get(0).endsWith("About to expire in 2 days."), library.notifications.get(0));
		assertTrue(library.notifications.get(1).startsWith("certificate.expired: Certificate 'Gone'"),
				library.notifications.get(1));

		// a path filter keeps excluded folders out of the check
		library.notifications.clear();
		// The excludes path matches the path '/Soon' shown in the first notification, so only Gone
		// is left to report.
		monitor = FactoryTools.createInstance(FolderBasedCertificateMonitorFactory.class,
				Args.createNamed("threshold", 14, "filter", Args.createNamed("excludes", "/Soon")));
		monitor.setLibrary(library);
		FunctorTools.asResult(monitor);
		assertEquals(1, library.notifications.size(), library.notifications.toString());
		assertTrue(library.notifications.get(0).startsWith("certificate.expired"));
	}
}
