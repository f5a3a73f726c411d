package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.stage.security.device.smartcard.credential.ui.SmartcardCredentialManagementDialog;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;

import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * J19 card screens started as {@code Stage} starts them, with the card stand-in in the terminal:
 * the smartcard certificate importer takes the card's certificates into the local key store, the
 * PIN management dialog shows the card, the card browser opens.
 */
class SmartcardScreensStageTest {

	Display display;

	StandInSmartcard card;

	@BeforeEach
	void insertCard() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		card = new StandInSmartcard();
		StandInCardTerminals.getTerminal().insert(card);
		CardSystem.set(new CardSystem(new StandInCardTerminals()));
		display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
	}

	@AfterEach
	void removeCard() {
		if (display != null) {
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
		}
		CardSystem.set(null);
		Toolkit.set(null);
	}

	/**
	 * Runs the action on the first shell whose window (the shell's data) passes the test, polling
	 * for at most ten seconds; the window found, or null.
	 */
	<T> List<T> whenShown(Class<T> type, Predicate<T> ready, java.util.function.Consumer<T> action) {
		List<T> found = new ArrayList<T>();
		long end = System.currentTimeMillis() + 10000;
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (type.isInstance(shell.getData()) && ready.test(type.cast(shell.getData()))) {
						found.add(type.cast(shell.getData()));
						action.accept(type.cast(shell.getData()));
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(200, this);
				} else {
					for (Shell shell : display.getShells()) {
						shell.close();
					}
				}
			}
		};
		display.timerExec(200, poll);
		return found;
	}

	@Test
	void certificateImporterTakesTheCardsCertificates() throws Exception {
		whenShown(ExtendedWizardDialog.class, d -> d.getCurrentPage() != null && d.getCurrentPage().isPageComplete(),
				ExtendedWizardDialog::doFinishPressed);
		Stage.run(new String[] { "wizard", "de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateImporterWizardFactory" });
		List<String> subjects = new ArrayList<String>();
		for (IVirtualKeyStoreEntry entry : VirtualKeyStore.get().getEntries()) {
			IX509Certificate certificate = entry.getCertificate();
			subjects.add(((java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(certificate.getEncoded()))).getSubjectX500Principal().getName());
		}
		assertTrue(subjects.contains(card.getCertificate(0x02).getSubjectX500Principal().getName()), subjects.toString());
	}

	@Test
	void pinManagementDialogShowsTheCard() throws Exception {
		List<SmartcardCredentialManagementDialog> shown = whenShown(SmartcardCredentialManagementDialog.class,
				d -> d.getCardProduct() != null, SmartcardCredentialManagementDialog::close);
		Stage.run(new String[] { "action", "de.obvara.stage.security.device.smartcard.credential.CredentialManagementAction" });
		assertEquals(1, shown.size());
		assertEquals("renvetro.g2", shown.get(0).getCardProduct().getId());
	}

	@Test
	void cardBrowserOpens() throws Exception {
		Stage.run(new String[] { "process", "de.obvara.stage.security.device.smartcard.browser.SmartcardBrowserFactory" });
		List<String> devices = new ArrayList<String>();
		for (Shell shell : display.getShells()) {
			if (shell.isVisible()) {
				collectTreeItems(shell, devices);
			}
		}
		// the device of the stand-in's terminal
		assertEquals(1, devices.size(), devices.toString());
		assertTrue(devices.get(0).contains(CardSystem.get().getCardTerminals()[0].getName()), devices.toString());
	}

	void collectTreeItems(org.eclipse.swt.widgets.Control control, List<String> texts) {
		if (control instanceof org.eclipse.swt.widgets.Tree) {
			for (org.eclipse.swt.widgets.TreeItem item : ((org.eclipse.swt.widgets.Tree) control).getItems()) {
				texts.add(item.getText());
			}
		} else if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				collectTreeItems(child, texts);
			}
		}
	}
}
