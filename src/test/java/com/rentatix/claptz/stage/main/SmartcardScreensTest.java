/*
 * Runs the smartcard screens and processors through Stage.run against a StandInSmartcard, which
 * insertCard puts into StandInCardTerminals before each test. The GUI tests need an X display.
 * Stage.run blocks while its dialog is open, so these tests drive the dialog from
 * display.timerExec callbacks on the UI thread. The callbacks write what they see into one-element
 * arrays, and the test asserts on those arrays after Stage.run returns. The headless tests use
 * SilentToolkit to check the licence refusal of the digest signer and a decryption on the card.
 * The three find helpers walk either a cause chain or a widget tree.
 */
package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.device.smartcard.app.signing.SmartcardSignerFactory;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.stage.security.device.smartcard.decryption.SmartcardDecryptorFactory;
import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.stage.security.device.smartcard.signature.ui.SignerCertificatePage;
import de.obvara.stage.security.device.smartcard.signature.ui.SmartcardDigestSignerWizardFactory;
import de.obvara.stage.security.device.smartcard.ui.SmartcardPreferencePage;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.ui.toolkit.SilentToolkit;
import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * Smartcard screens on the card stand-in, started as {@code Stage} starts them: the digest
 * signer's wizard lists the card's certificates, the signer stays behind its SignLive licence gate
 * and, behind it, signs on the card once the PIN is given; the decryptor decrypts on the card.
 */
class SmartcardScreensTest {

	/**
	 * Card inserted into the StandInCardTerminals terminal before each test;
	 * decryptorDecryptsOnTheCard reads its retry counter at the end.
	 */
	StandInSmartcard card;

	@BeforeEach
	void insertCard() {
		// Adds BouncyCastle only when no provider named BC is installed yet, because the provider
		// list is shared by every test in the JVM.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Order matters here: the terminals property and the inserted card are in place before
		// CardSystem is reset to null.
		System.setProperty(CardSystem.PROPERTY_TERMINALS, StandInCardTerminals.class.getName());
		card = new StandInSmartcard();
		StandInCardTerminals.getTerminal().insert(card);
		CardSystem.set(null);
	}

	@AfterEach
	void reset() {
		// Clears the global toolkit, the card system and the terminals property that insertCard
		// and the tests set, so no later test sees them.
		Toolkit.set(null);
		CardSystem.set(null);
		System.clearProperty(CardSystem.PROPERTY_TERMINALS);
	}

	/**
	 * Follows getCause from e and returns the first throwable of the given type, or null when the
	 * chain ends without a match. The tests accept any exception from Stage.run and then look for
	 * the LicenseException somewhere inside it.
	 */
	static Throwable find(Throwable e, Class<? extends Throwable> type) {
		while (e != null && !type.isInstance(e)) {
			e = e.getCause();
		}
		return e;
	}

	/**
	 * Typed form of the tree search: returns the first control that is an instance of type, cast
	 * to it, or null.
	 */
	static <T> T find(Control control, Class<T> type) {
		return type.cast(find(control, type::isInstance));
	}

	/**
	 * Depth-first, pre-order search: the control itself is tested first, then each child of a
	 * Composite in getChildren order, so the first match in that order wins; returns null when
	 * nothing matches.
	 */
	static Control find(Control control, java.util.function.Predicate<Control> wanted) {
		if (wanted.test(control)) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void digestSignerWizardSelectsTheCardCertificateAndTheSignerSignsBehindTheGate() throws Exception {
		// Skips rather than fails when DISPLAY is unset, because SWT needs a display to open
		// shells.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
		// One-element arrays let the timer callback hand the chosen certificate and the committed
		// args back to the test after the dialog has closed.
		ICardHolderCertificate[] selected = new ICardHolderCertificate[1];
		IArgs[] committed = new IArgs[1];
		// Deadline for the background read: after 20 seconds the callback goes on with the page
		// even if nothing is selected yet.
		long until = System.currentTimeMillis() + 20000;
		// Polls every 200 ms for a visible wizard dialog, since Stage.run below does not return
		// while the wizard is open.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof ExtendedWizardDialog && shell.isVisible()) {
						ExtendedWizardDialog dialog = (ExtendedWizardDialog) shell.getData();
						SignerCertificatePage page = (SignerCertificatePage) dialog.getCurrentPage();
						// the page reads the card in the background
						if (page.getSelectedCertificate() == null && System.currentTimeMillis() < until) {
							// Leaves the shell loop and falls through to the reschedule below, so
							// the page is checked again in 200 ms.
							break;
						}
						// the user picks the advanced signature certificate (the qualified one needs
						// secure messaging, which the stand-in does not speak)
						SingleSelectListComposite list = find(page.getControl(), SingleSelectListComposite.class);
						// Every listed certificate whose subject name contains Authentication is
						// selected in turn.
						for (Object certificate : list.getListData()) {
							if (((ICardHolderCertificate) certificate).getSubjectX500Principal().getName().contains("Authentication")) {
								list.selectObject(certificate);
							}
						}
						// Read back from the page, so selected holds what the page itself took as
						// its selection.
						selected[0] = page.getSelectedCertificate();
						dialog.doNextPressed();
						// The args are copied between Next and Finish; the test later takes
						// signerIdentifier from this copy.
						committed[0] = page.getArgs().copy();
						dialog.doFinishPressed();
						return;
					}
				}
				// No visible wizard yet, or the page was still empty before the deadline: look
				// again in 200 ms.
				display.timerExec(200, this);
			}
		});
		// finishing runs the digest signer, which SignLive refuses without a licence
		Exception refused = assertThrows(Exception.class, () -> Stage.run(new String[] { "wizard",
				SmartcardDigestSignerWizardFactory.class.getName(), "displayOnlyQSignCert=false" }));
		// Any exception type passes as long as a LicenseException sits somewhere in its cause
		// chain; on failure the message shows the outer exception.
		assertNotNull(find(refused, LicenseException.class), refused.toString());
		assertNotNull(selected[0], "no certificate of the card listed");
		X509CertificateSelector signerIdentifier = (X509CertificateSelector) committed[0].get("signerIdentifier");
		// The identifier the wizard committed must accept the very certificate the page selected.
		assertTrue(signerIdentifier.accept(selected[0]));

		// behind the gate: the signer the digest signer creates for the selected certificate signs
		// the DigestInfo once the PIN is given
		Toolkit.set(new SilentToolkit());
		// Builds a signer from the committed identifier alone, the same args the digest signer
		// passes on according to the comment above.
		IArgs args = Args.create();
		args.put("signerIdentifier", signerIdentifier);
		SmartcardSigner signer = new SmartcardSignerFactory().createInstance(args);
		signer.setAuthenticationPin(new Secret(StandInSmartcard.PIN_GLOBAL.toCharArray()));
		signer.authenticate();
		byte[] content = "signed on the card".getBytes(StandardCharsets.UTF_8);
		// Only the SHA-256 hash goes to the signer, wrapped as a DigestInfo; the card never sees
		// the content itself.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		// sign returns a future, and waiting at most 30 seconds keeps a stuck card operation from
		// hanging the test.
		byte[] signature = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
				.get(30, TimeUnit.SECONDS).getEncodedSignature();
		// Verification runs over the original content with SHA256withRSA and the selected
		// certificate's key, so it passes only if the card signed a DigestInfo of that same
		// SHA-256 hash.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(selected[0].getPublicKey());
		verifier.update(content);
		assertTrue(verifier.verify(signature));
		signer.dispose();
	}

	@Test
	void everyRegisteredPreferencePageShows() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
		// Counts the preference pages that were selected.
		int[] shown = new int[1];
		// After 500 ms, takes the first SWT List in each shell as the page list. It selects each
		// entry and fires Selection so that the page is shown. It then closes the shell so that
		// Stage.run returns.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				org.eclipse.swt.widgets.List pages = find(shell, org.eclipse.swt.widgets.List.class);
				for (int i = 0; i < pages.getItemCount(); i++) {
					pages.select(i);
					pages.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					shown[0]++;
				}
				shell.close();
			}
		});
		Stage.run(new String[] { "preferences" });
		// the smartcard, smartcard decryption wizard and smartcard device pages
		assertEquals(3, shown[0]);

		// the smartcard signing page opens with the environment's algorithm (default "SHA512") under
		// the signer's label; the one chosen with OK is shown next time and the signer prefers it
		String stored = SmartcardEnvironment.get().getSignatureHashAlgorithm();
		// One entry per opening of the page: the combo text seen when the page appears.
		java.util.List<String> algorithms = new java.util.ArrayList<>();
		// Stays true only if every opening shows a Label whose text equals the signer factory's
		// label, because &= keeps any earlier miss.
		boolean[] headed = { true };
		try {
			// Opens the same page twice. The first pass selects SHA-256 and presses the default
			// button. The second pass only records what is shown and then closes, so it reads back
			// what the first pass stored.
			for (String choice : new String[] { "SHA-256", null }) {
				display.timerExec(500, () -> {
					for (Shell shell : display.getShells()) {
						Combo combo = find(shell, Combo.class);
						algorithms.add(combo.getText());
						String heading = new SmartcardDigestSignerFactory().getLabel();
						headed[0] &= find(shell, c -> c instanceof Label && heading.equals(((Label) c).getText())) != null;
						if (choice == null) {
							shell.close();
						} else {
							combo.select(combo.indexOf(choice));
							shell.getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						}
					}
				});
				Stage.run(new String[] { "preferences", SmartcardPreferencePage.class.getName() });
			}
			// The first opening shows SHA-512 and the second the SHA-256 chosen with OK.
			assertEquals(java.util.List.of("SHA-512", "SHA-256"), algorithms);
			assertTrue(headed[0], "no heading with the signer's label");
			// A new signer made with empty args must now prefer SHA-256. getDigesterOrSha1
			// resolves that preferred name against the supported names, and the digester it
			// returns must carry that name.
			SmartcardSigner signer = new SmartcardSignerFactory().createInstance(Args.create());
			assertEquals("SHA-256", de.obvara.security.digest.DigestTools.getDigesterOrSha1(null,
					signer.getPreferredHashAlgorithmName(), signer.getSupportedHashAlgorithmNames()).getAlgorithmName());
			signer.dispose();
		} finally {
			// Runs even when an assertion fails, and writes the original algorithm back to the
			// stored preferences, which the OK press had changed.
			SmartcardEnvironment.get().setSignatureHashAlgorithm(stored);
			SmartcardEnvironment.get().preferencesStore();
		}
	}

	@Test
	void digestSignerIsRefusedWithoutLicence() throws Exception {
		Toolkit.set(new SilentToolkit());
		// Headless run with the PIN passed as signerPassword; the signer must still be refused,
		// with a LicenseException somewhere in the cause chain.
		Exception refused = assertThrows(Exception.class, () -> Stage.run(new String[] { "process",
				SmartcardDigestSignerFactory.ID, "signerPassword=" + StandInSmartcard.PIN_GLOBAL }));
		assertNotNull(find(refused, LicenseException.class), refused.toString());
	}

	@Test
	void decryptorDecryptsOnTheCard() throws Exception {
		Toolkit.set(new SilentToolkit());
		// In process mode Stage.run returns the processor it created, here the decryptor, already
		// given the PIN as decryptorPassword.
		SmartcardDecryptor decryptor = (SmartcardDecryptor) Stage.run(new String[] { "process",
				SmartcardDecryptorFactory.ID, "decryptorPassword=" + StandInSmartcard.PIN_GLOBAL });
		byte[] secret = "a document key".getBytes(StandardCharsets.UTF_8);
		// Encrypts with RSA PKCS#1 v1.5 under the public key of the decryptor's certificate, so
		// only the card's private key can recover the secret.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, ((de.obvara.security.certificate.IX509PublicKeyCertificate) decryptor.getCertificate()).getPublicKey());
		decryptor.authenticate();
		// The ciphertext goes in as an in-memory locator, and the plaintext comes back as a
		// locator whose bytes are compared with the secret.
		byte[] decrypted = de.obvara.tools.locator.LocatorTools.getBytes(decryptor.decrypt(
				new EncryptedData(new ByteArrayLocator(cipher.doFinal(secret), "encrypted", "bin"))).getLocator());
		assertArrayEquals(secret, decrypted);
		// After authenticating and decrypting, the card must report 3 retries for reference 0x00.
		assertEquals(3, card.getRetries(0x00));
		decryptor.dispose();
	}
}
