/*
 * Tests PKCS#7 encryption and decryption of files through the generic encryptor factory and the
 * document decryptor factory, inside a ClaptzContainer started before and stopped after each test.
 * identity creates a key and certificate, writes them to a PKCS#12 file in the temporary directory
 * and reads the certificate back through KeyStoreFacade. decryptor pairs an encrypted file with a
 * KeyStoreDecryptor for one certificate, authenticated with the file password. The encryptor
 * output is read from the input's name plus .p7m. An XML file must decrypt byte for byte with the
 * recipient's key and fail for another key, and a PDF must reopen with its title after the round
 * trip.
 */
package de.obvara.security.document.type.pkcs7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.device.keystore.decryption.KeyStoreDecryptor;
import de.obvara.security.device.keystore.encryption.KeyStoreEncryptor;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.processor.decryption.DeviceBasedDocumentDecryptor;
import de.obvara.security.processor.decryption.DocumentDecryptorFactory;
import de.obvara.security.processor.encryption.DeviceBasedDocumentEncryptor;
import de.obvara.security.processor.encryption.GenericDocumentEncryptorFactory;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document is encrypted for a certificate into PKCS#7 enveloped data (chosen by 067's
 * generic encryptor factory) and decrypted through 067's decryptor dispatch with the key store
 * device's key; the device of another certificate is refused.
 */
class PKCS7DocumentCryptTest {

	/**
	 * JUnit supplies a new directory per test, and identity and the documents write their files
	 * there.
	 */
	@TempDir
	Path dir;

	private ClaptzContainer container;

	@BeforeEach
	void setUp() {
		new BouncyCastleProviderInstaller().install();
		// Both outlets are process-wide, so they are cleared before the container starts to keep
		// out registrations from earlier tests.
		Outlet.get().clear();
		DocumentOutlet.get().clear();
		container = new ClaptzContainer();
		container.addInstrumentProvider(new InstrumentJarProvider());
		// Started before any factory is used; tearDown stops it after each test.
		container.start();
	}

	@AfterEach
	void tearDown() {
		container.stop();
	}

	/** A key and certificate made with 044's creator, read back from a PKCS#12 file. */
	IX509PublicKeyCertificate identity(String name) throws Exception {
		// The name is used as common name, alias and file name, so two identities in one test need
		// different names.
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(
				X509PublicKeyCertificateCreatorFactory.class, Args.createNamed("commonName", name));
		KeyCertificatePair pair = creator.createEntity();
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// load(null, null) creates the empty store that setKeyEntry requires.
		p12.load(null, null);
		p12.setKeyEntry(name, pair.getPrivateKey(), "secret".toCharArray(),
				new Certificate[] { pair.getCertificate().toJavaCertificate() });
		File file = dir.resolve(name + ".p12").toFile();
		try (OutputStream os = new FileOutputStream(file)) {
			p12.store(os, "secret".toCharArray());
		}
		// The one-entry store is reopened from the file, and its first key entity is cast to
		// IX509PublicKeyCertificate.
		KeyStoreFacade keyStore = KeyStoreFacade.createPKCS12(new FileLocator(file));
		keyStore.load("secret".toCharArray());
		return (IX509PublicKeyCertificate) keyStore.getKeyEntities().next();
	}

	CommonProcessor decryptor(File encrypted, IX509PublicKeyCertificate certificate) throws Exception {
		// The device is bound to one certificate and authenticated before the factory gets it. For
		// the wrong certificate, authenticate does not throw; refusal comes later from start.
		KeyStoreDecryptor device = new KeyStoreDecryptor(certificate);
		device.setPassword("secret".toCharArray());
		device.authenticate();
		// The encrypted file is passed as a locator, and the device under ARG_CEKDECRYPTOR.
		IArgs args = Args.createNamed("document", new FileLocator(encrypted),
				DeviceBasedDocumentDecryptor.ARG_CEKDECRYPTOR, device);
		return (CommonProcessor) new DocumentDecryptorFactory().createInstance(args);
	}

	@Test
	void encryptedForCertificateDecryptsWithItsKeyOnly() throws Exception {
		IX509PublicKeyCertificate recipient = identity("recipient");
		IX509PublicKeyCertificate other = identity("other");
		byte[] content = "<letter>for the recipient only</letter>".getBytes(StandardCharsets.UTF_8);
		File plain = dir.resolve("letter.xml").toFile();
		Files.write(plain.toPath(), content);

		IArgs args = Args.createNamed("document", new FileLocator(plain),
				DeviceBasedDocumentEncryptor.ARG_CEKENCRYPTOR, new KeyStoreEncryptor(recipient));
		CommonProcessor encryptor = (CommonProcessor) new GenericDocumentEncryptorFactory().createInstance(args);
		encryptor.start();
		encryptor.get();
		// The encryptor wrote its result next to the input, as letter.xml.p7m.
		File encrypted = dir.resolve("letter.xml.p7m").toFile();
		// Read as ISO-8859-1 so every byte maps to one char; the plain phrase must not appear in
		// the output.
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1)
				.contains("recipient only"));

		CommonProcessor decryptor = decryptor(encrypted, recipient);
		decryptor.start();
		// get returns the decrypted data, whose locator holds the plain bytes.
		IDecryptedData decrypted = (IDecryptedData) decryptor.get();
		assertArrayEquals(content, LocatorTools.getBytes(decrypted.getLocator()));

		// Built for the other certificate; the failure is expected only when start runs.
		CommonProcessor refused = decryptor(encrypted, other);
		Exception failure = assertThrows(Exception.class, refused::start);
		Throwable cause = failure;
		// The DecryptorException may be wrapped, so the cause chain is walked until it is found or
		// ends as null.
		while (cause != null && !(cause instanceof DecryptorException)) {
			cause = cause.getCause();
		}
		assertNotNull(cause, String.valueOf(failure));
	}

	@Test
	void pdfEncryptedForCertificateOpensWithItsKey() throws Exception {
		IX509PublicKeyCertificate recipient = identity("recipient");
		File plain = dir.resolve("letter.pdf").toFile();
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			// The title is the marker checked after decryption.
			pdf.getDocumentInformation().setTitle("for the recipient only");
			pdf.save(plain);
		}

		IArgs args = Args.createNamed("document", new FileLocator(plain),
				DeviceBasedDocumentEncryptor.ARG_CEKENCRYPTOR, new KeyStoreEncryptor(recipient));
		CommonProcessor encryptor = (CommonProcessor) new GenericDocumentEncryptorFactory().createInstance(args);
		encryptor.start();
		encryptor.get();

		// The PDF output name is also the full input name with .p7m appended.
		CommonProcessor decryptor = decryptor(dir.resolve("letter.pdf.p7m").toFile(), recipient);
		decryptor.start();
		IDecryptedData decrypted = (IDecryptedData) decryptor.get();
		// The decrypted bytes must load as a PDF again and keep the title.
		try (PDDocument pdf = Loader.loadPDF(LocatorTools.getBytes(decrypted.getLocator()))) {
			assertEquals("for the recipient only", pdf.getDocumentInformation().getTitle());
		}
	}
}
