package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rentatix.security.certificate.export.certificate.CertificateExporterWizard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.ICardProductOutlet;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.stage.security.certificate.renvetro.RenvetroClient;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.stage.security.device.smartcard.certs.ui.CertificateImporterPage;
import de.obvara.stage.security.device.smartcard.credential.ui.SmartcardCredentialManagementDialog;
import de.obvara.stage.security.device.smartcard.tools.CredentialModifierLicenseException;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;

import stubs.pks.PksStandIn;
import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * Card screens started as {@code Stage} starts them, with the card stand-in in the terminal:
 * the PIN change wizard runs its processor, which the licence check stops before the card is
 * changed, the smartcard certificate importer takes the card's certificates into the local key store, the
 * smartcard certificate exporter writes the chosen one to the file named on its target page, the
 * PIN management dialog shows the card, the card browser shows the card's principals by their
 * labels, the renvetro activation wizard activates the card at the PKS stand-in.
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
	 * for at most twenty seconds (then the windows are disposed); the windows found.
	 */
	<T> List<T> whenShown(Class<T> type, Predicate<T> ready, java.util.function.Consumer<T> action) {
		List<T> found = new ArrayList<T>();
		long end = System.currentTimeMillis() + 20000;
		Runnable poll = new Runnable() {
			public void run() {
				try {
					for (Shell shell : display.getShells()) {
						if (type.isInstance(shell.getData()) && ready.test(type.cast(shell.getData()))) {
							found.add(type.cast(shell.getData()));
							action.accept(type.cast(shell.getData()));
							return;
						}
					}
				} catch (RuntimeException e) {
					// a window half built or gone: look again
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(200, this);
				} else {
					for (Shell shell : display.getShells()) {
						shell.dispose();
					}
				}
			}
		};
		display.timerExec(200, poll);
		return found;
	}

	@Test
	void certificateImporterTakesTheCardsCertificate() throws Exception {
		// the page preselects the card's first certificate once it has read the card
		whenShown(ExtendedWizardDialog.class, d -> d.getCurrentPage() instanceof CertificateImporterPage
				&& ((CertificateImporterPage) d.getCurrentPage()).getSelectedCertificates().stream().anyMatch(c -> c != null),
				ExtendedWizardDialog::doFinishPressed);
		Stage.run(new String[] { "wizard", "de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateImporterWizardFactory" });
		List<String> cardCertificates = List.of(Arrays.toString(card.getCertificate(0x02).getEncoded()),
				Arrays.toString(card.getCertificate(0x84).getEncoded()));
		int imported = 0;
		for (IVirtualKeyStoreEntry entry : VirtualKeyStore.get().getEntries()) {
			IX509Certificate certificate = entry.getCertificate();
			if (cardCertificates.contains(Arrays.toString(certificate.getEncoded()))) {
				imported++;
				assertTrue(!entry.isTrusted());
			}
		}
		assertEquals(1, imported);
	}

	/**
	 * The texts of the labels in the control and its children.
	 */
	static void collectLabels(Control control, List<String> texts) {
		if (control instanceof Label) {
			texts.add(((Label) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectLabels(child, texts);
			}
		}
	}

	@Test
	void certificateExporterWritesTheChosenCardCertificate(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("card.cer");
		List<Object> chosen = new ArrayList<Object>();
		whenShown(ExtendedWizardDialog.class, d -> {
			if (d.getCurrentPage() instanceof CertificateExporterWizard.TargetPage) {
				// the file named on the target page
				SmartcardScreensTest.find(d.getCurrentPage().getControl(), org.eclipse.swt.widgets.Text.class).setText(out.toString());
				return true;
			}
			// the page preselects the card's first certificate once it has read the card
			List<?> selection = d.getCurrentPage() instanceof CertificateImporterPage
					? ((CertificateImporterPage) d.getCurrentPage()).getSelectedCertificates() : List.of();
			if (!selection.isEmpty() && selection.get(0) != null) {
				chosen.addAll(selection);
				d.doNextPressed();
			}
			return false;
		}, ExtendedWizardDialog::doFinishPressed);
		Stage.run(new String[] { "wizard", "de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateExporterWizardFactory" });
		assertEquals(1, chosen.size());
		assertArrayEquals(((IX509Certificate) chosen.get(0)).getEncoded(),
				CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(out)).getEncoded());
	}

	@Test
	void pinChangeWizardEndsAtTheLicenceCheck() throws Exception {
		List<String> pages = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		whenShown(ExtendedWizardDialog.class, d -> {
			String page = d.getCurrentPage() == null ? "" : d.getCurrentPage().getName();
			if (pages.isEmpty() || !pages.get(pages.size() - 1).equals(page)) {
				pages.add(page);
				texts.add(d.getCurrentPage().getTitle());
				collectLabels(d.getCurrentPage().getControl(), texts);
			}
			if (d.getCurrentPage().isPageComplete()) {
				// the PIN list is filled once the card is read: its labels are there by now
				collectLabels(d.getCurrentPage().getControl(), texts);
				if (d.getCurrentPage().getNextPage() != null) {
					d.doNextPressed();
				} else {
					return true;
				}
			}
			return false;
		}, ExtendedWizardDialog::doFinishPressed);
		Exception e = assertThrows(Exception.class, () -> Stage.run(new String[] { "wizard",
				"de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory" }));
		Throwable cause = e;
		while (cause.getCause() != null && !(cause instanceof CredentialModifierLicenseException)) {
			cause = cause.getCause();
		}
		assertTrue(cause instanceof CredentialModifierLicenseException, pages + " " + e);
		// the screens and the refusal read as texts, not as message keys (issue 25)
		assertEquals("Changing PINs needs a valid licence", cause.getMessage());
		assertEquals("Change PIN", texts.get(0), texts.toString());
		assertTrue(texts.contains("The Global PIN is in an unknown state"), texts.toString());
		for (String command : card.getLog()) {
			assertTrue(!command.startsWith("00 24"), command);
		}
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
		// below it the principals of the card, each by the label it gives (its certificate's subject)
		List<String> principals = new ArrayList<String>();
		for (Shell shell : display.getShells()) {
			org.eclipse.swt.widgets.Tree tree = SmartcardScreensTest.find(shell, org.eclipse.swt.widgets.Tree.class);
			if (shell.isVisible() && tree != null) {
				org.eclipse.swt.widgets.Event expand = new org.eclipse.swt.widgets.Event();
				expand.item = tree.getItem(0);
				tree.notifyListeners(org.eclipse.swt.SWT.Expand, expand);
				for (org.eclipse.swt.widgets.TreeItem item : tree.getItem(0).getItems()) {
					principals.add(item.getText());
				}
			}
		}
		List<String> subjects = new ArrayList<String>();
		for (int reference : new int[] { 0x02, 0x84 }) {
			subjects.add(de.obvara.security.certificate.CertificateTools.getSubjectLabel(
					de.obvara.security.certificate.CertificateTools.wrapJavaCert(card.getCertificate(reference))));
		}
		assertTrue(!principals.isEmpty() && subjects.containsAll(principals), principals + " " + subjects);
	}

	@Test
	void activationWizardActivatesTheCardAtThePks() throws Exception {
		PksStandIn pks = PksStandIn.start(0);
		ICardProductOutlet outlet = CardProductOutlet.get();
		try {
			// the host is pointed at the PKS stand-in and registers the v20 card the wizard takes
			System.setProperty(RenvetroClient.PROPERTY_FreischaltungServiceUrl, pks.getFreischaltungWsdl());
			System.setProperty(Stage.PROPERTY_CARD_INFO_FILE, "/de/obvara/security/smartcard/product/renvetro/v20/card.xml");
			// an outlet of its own, without the card products other screens registered
			List<ICardProductFactory> factories = new ArrayList<ICardProductFactory>();
			CardProductOutlet.set(new ICardProductOutlet() {
				public ICardProductFactory[] getCardProductFactories() {
					return factories.toArray(new ICardProductFactory[0]);
				}

				public void registerCardProductFactory(ICardProductFactory factory) {
					factories.add(factory);
				}

				public void unregisterCardProductFactory(ICardProductFactory factory) {
					factories.remove(factory);
				}
			});
			// the card number of the stand-in's EF.GDO
			String cardNumber = "72760000000000001234";
			pks.getCards().addCard(cardNumber, "R-1234", "telepass1");
			List<String> pages = new ArrayList<String>();
			whenShown(ExtendedWizardDialog.class, d -> {
				String page = d.getCurrentPage() == null ? "" : d.getCurrentPage().getName();
				if (pages.isEmpty() || !pages.get(pages.size() - 1).equals(page)) {
					pages.add(page);
				}
				if ("ActivationCheckPage".equals(page)) {
					return true;
				}
				List<org.eclipse.swt.widgets.Text> passwords = new ArrayList<org.eclipse.swt.widgets.Text>();
				collectPasswords(d.getShell(), passwords);
				for (org.eclipse.swt.widgets.Text password : passwords) {
					if (password.getText().isEmpty()) {
						password.setText("telepass1");
					}
				}
				if (d.getCurrentPage().isPageComplete()) {
					d.doNextPressed();
				}
				return false;
			}, d -> {
				if (!d.close()) {
					d.getShell().dispose();
				}
			});
			try {
				Stage.run(new String[] { "wizard", "de.obvara.stage.security.smartcard.renvetro.ActivationWizardFactory" });
			} catch (com.rentatix.claptz.common.wizard.WizardCancelled e) {
				// closed on the check page, which waits for the certificate state
			}
			assertTrue(pages.contains("ActivationCheckPage"), pages.toString());
			assertTrue(pks.getCards().getCard(cardNumber).isActivated());
		} finally {
			System.clearProperty(RenvetroClient.PROPERTY_FreischaltungServiceUrl);
			System.clearProperty(Stage.PROPERTY_CARD_INFO_FILE);
			CardProductOutlet.set(outlet);
			pks.stop();
		}
	}

	void collectPasswords(org.eclipse.swt.widgets.Control control, List<org.eclipse.swt.widgets.Text> texts) {
		if (control instanceof org.eclipse.swt.widgets.Text && (control.getStyle() & org.eclipse.swt.SWT.PASSWORD) != 0
				&& control.isVisible()) {
			texts.add((org.eclipse.swt.widgets.Text) control);
		} else if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				collectPasswords(child, texts);
			}
		}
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
