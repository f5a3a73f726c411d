/*
 * Runs processors and pages through Stage.run, using files in a JUnit temp directory. A
 * self-signed RSA certificate is made once for the class. It is written as a DER file for the
 * certificate exporter, and it goes with its key into a PKCS12 store for the keystore viewer. The
 * exported PKCS12 file is read back to check the result. Headless tests use SilentToolkit, and the
 * GUI tests drive or close shells from display.timerExec callbacks while Stage.run is running;
 * resetToolkit clears the toolkit after each test.
 */
package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.ui.toolkit.SilentToolkit;

/**
 * Screens started as {@code Stage} starts them: the certificate file named on the command line
 * reaches the exporter as a certificate and the file named as locator its target page, the keystore viewer lists the certificates of a key store
 * file, and the smartcard preference page finds the environment the host creates.
 */
class StageScreensTest {

	/**
	 * Self-signed certificate for CN=Stage Test, shared by all tests and built once in
	 * createCertificate.
	 */
	static X509Certificate certificate;

	/**
	 * Holds the public key the certificate carries and the private key that signs it and goes into
	 * the viewer's key store.
	 */
	static KeyPair keyPair;

	@TempDir
	Path dir;

	@BeforeAll
	static void createCertificate() throws Exception {
		keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=Stage Test");
		// Issuer and subject are the same name and the serial is 10. The certificate is valid from
		// one minute before creation to one hour after.
		certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	@AfterEach
	void resetToolkit() {
		Toolkit.set(null);
	}

	@Test
	void exporterWritesTheCertificateOfTheFileNamed() throws Exception {
		Toolkit.set(new SilentToolkit());
		Path in = Files.write(dir.resolve("in.cer"), certificate.getEncoded());
		Path out = dir.resolve("out.cer");
		// The exported file must end up larger than the certificate's DER bytes alone.
		Stage.run(new String[] { "process", "com.rentatix.security.certificate.export.certificate.CertificateExporterFactory",
				"certificate=" + in, "locator=" + out });
		// a plain string as certificate left the exported key store empty
		assertTrue(Files.size(out) > certificate.getEncoded().length);
	}

	@Test
	void exporterWizardTakesTheLocatorNamedAsItsTarget() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
		Path in = Files.write(dir.resolve("in.cer"), certificate.getEncoded());
		Path out = dir.resolve("out.p12");
		// Receives, on the UI thread, the text of the first Text field on the wizard's current
		// page.
		String[] target = new String[1];
		long until = System.currentTimeMillis() + 20000;
		// Polls every 200 ms for the wizard and stops rescheduling after 20 seconds.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof ExtendedWizardDialog) {
						ExtendedWizardDialog dialog = (ExtendedWizardDialog) shell.getData();
						// The first Text control found on the current page is read as the target
						// field.
						target[0] = SmartcardScreensTest.find(dialog.getCurrentPage().getControl(), Text.class).getText();
						dialog.doFinishPressed();
						// a page that refuses to finish leaves the dialog open
						if (!shell.isDisposed()) {
							// Closes the dialog directly when it is still open after Finish, so
							// Stage.run can return.
							dialog.close();
						}
						return;
					}
				}
				if (System.currentTimeMillis() < until) {
					display.timerExec(200, this);
				}
			}
		});
		// as the host's start: the processor runs through its wizard
		Stage.registerWizardFactories();
		// According to the comment above, registering the wizard factories first makes this
		// process command open the wizard the callback looks for.
		Stage.run(new String[] { "process", "com.rentatix.security.certificate.export.certificate.CertificateExporterFactory",
				"certificate=" + in, "locator=" + out });
		// The page must show exactly the path given as locator=.
		assertEquals(out.toString(), target[0]);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (java.io.InputStream stream = Files.newInputStream(out)) {
			// Loaded with an empty password; the store's first alias must hold the input
			// certificate.
			store.load(stream, new char[0]);
		}
		assertEquals(certificate, store.getCertificate(store.aliases().nextElement()));
	}

	@Test
	void keystoreViewerListsTheStoresCertificates() throws Exception {
		Toolkit.set(new SilentToolkit());
		KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) starts an empty store, and then the key entry with its one-certificate
		// chain is added.
		store.load(null, null);
		store.setKeyEntry("key", keyPair.getPrivate(), "secret".toCharArray(), new X509Certificate[] { certificate });
		Path file = dir.resolve("store.p12");
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			store.store(out, "secret".toCharArray());
		}
		// Process mode returns the viewer's result, a list with one entry per certificate, and
		// storePassword opens the file.
		List<?> shown = (List<?>) Stage.run(new String[] { "process", "de.obvara.stage.security.certificate.KeystoreViewerFactory",
				"locator=" + file, "storePassword=secret" });
		assertEquals(1, shown.size());
		assertArrayEquals(certificate.getEncoded(), ((IX509Certificate) shown.get(0)).getEncoded());
	}

	@Test
	void smartcardPreferencePageOpens() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
		// Closes every shell after 500 ms; the test only checks that the page opens, returns a
		// value and leaves an environment behind.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				shell.close();
			}
		});
		assertNotNull(Stage.run(new String[] { "preferences", "de.obvara.stage.security.smartcard.ui.SmartcardPreferencePage" }));
		assertNotNull(SmartcardEnvironment.get());
	}
}
