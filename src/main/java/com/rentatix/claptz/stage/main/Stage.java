package com.rentatix.claptz.stage.main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.eclipse.swt.widgets.Display;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.properties.swt.PropertiesDialog;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.common.wizard.WizardCancelled;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.tools.action.IAction;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;

/**
 * The desktop host of the stage screens (the claptz stage), reduced to its start: it opens the SWT
 * display, installs the SWT toolkit and runs one screen given on the command line:
 * <ul>
 * <li>{@code wizard <wizardFactoryId> [name=value]...}: runs the wizard and prints its result args;</li>
 * <li>{@code process <processorFactoryId> [name=value]...}: runs the processor, through its wizard
 * when one is registered;</li>
 * <li>{@code action <actionClass>}: performs the action (e.g. a dialog);</li>
 * <li>{@code preferences [pageClass]...}: the preferences dialog with the pages (all registered ones
 * without pages);</li>
 * <li>{@code swing <componentClass>}: a Swing screen (e.g. the card explorer) in a window of its own,
 * until the window is closed.</li>
 * </ul>
 * Factories are found by id (their class name); arguments are strings, dotted names make nested args.
 */
public class Stage {

	/**
	 * The wizard factories of the stage screens; they are registered at start, so a processor is
	 * run through its wizard (a missing one is left out).
	 */
	static public final String[] WIZARD_FACTORIES = new String[] {
			"de.obvara.stage.security.certificate.KeystoreViewerWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.smartcard.renvetro.ActivationWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.decryption.ui.SmartcardDecryptorWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.signature.ui.SmartcardDigestSignerWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.tools.ui.CredentialInitializerWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateExporterWizardFactory", //$NON-NLS-1$
			"de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateImporterWizardFactory", //$NON-NLS-1$
			"com.rentatix.security.certificate.export.certificate.CertificateExporterWizardFactory" }; //$NON-NLS-1$

	/**
	 * Registers the known wizard factories that are present; returns how many.
	 */
	static public int registerWizardFactories() {
		int count = 0;
		for (String id : WIZARD_FACTORIES) {
			IFactory<?> factory = Outlet.get().lookupFactory(id);
			if (factory != null) {
				Outlet.get().registerFactory(id, factory);
				count++;
			}
		}
		return count;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Stage wizard|process <factoryId> [name=value]... | action <actionClass> | preferences [pageClass]... | swing <componentClass>"); //$NON-NLS-1$
			System.exit(2);
		}
		Display display = Display.getDefault();
		Toolkit.set(new SWTToolkit(display));
		registerWizardFactories();
		int rc = 0;
		try {
			Object result = run(args);
			System.out.println("result: " + result); //$NON-NLS-1$
			// a viewer or dialog left open (e.g. the card browser) runs until its window is closed
			while (java.util.Arrays.stream(display.getShells()).anyMatch(org.eclipse.swt.widgets.Shell::isVisible)) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (WizardCancelled e) {
			System.out.println("cancelled"); //$NON-NLS-1$
			rc = 1;
		} finally {
			display.dispose();
		}
		System.exit(rc);
	}

	/**
	 * Runs the command; see the class comment.
	 */
	static public Object run(String[] args) throws Exception {
		if (SmartcardEnvironment.get() == null) {
			// the host creates the smartcard environment the screens and pages use
			new SmartcardEnvironment();
		}
		startContainer();
		registerCardProduct();
		String command = args[0];
		if ("wizard".equals(command)) { //$NON-NLS-1$
			return WizardTools.processWizardFactoryId(args[1], readCertificate(parseArgs(args, 2)));
		}
		if ("process".equals(command)) { //$NON-NLS-1$
			return WizardTools.processProcessorFactoryId(args[1], readCertificate(parseArgs(args, 2)));
		}
		if ("action".equals(command)) { //$NON-NLS-1$
			IAction action = (IAction) Class.forName(args[1]).getDeclaredConstructor().newInstance();
			return action.perform(null);
		}
		if ("preferences".equals(command)) { //$NON-NLS-1$
			SettingsContext context = SettingsContext.create(new Object(), "Preferences"); //$NON-NLS-1$
			context.setPages(createPreferencesPages(args));
			return Integer.valueOf(new PropertiesDialog(null, context).open());
		}
		if ("swing".equals(command)) { //$NON-NLS-1$
			java.awt.Component component = (java.awt.Component) Class.forName(args[1]).getDeclaredConstructor().newInstance();
			if (component instanceof de.obvara.security.smartcard.explorer.CardDetailPanel) {
				// the host hands a card panel the connection to the card of the first terminal
				if (de.obvara.security.smartcard.card.CardSystem.get().getCardTerminals().length == 0) {
					throw new IllegalStateException("no card terminal attached"); //$NON-NLS-1$
				}
				((de.obvara.security.smartcard.explorer.CardDetailPanel) component).setCardConnection(
						de.obvara.security.smartcard.card.CardTools.connectTransacted(
								de.obvara.security.smartcard.card.CardSystem.get().getCardTerminals()[0].getCard(), 5000));
			}
			return showSwing(component);
		}
		throw new IllegalArgumentException("unknown command '" + command + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static private de.obvara.claptz.container.ClaptzContainer Container;

	/** The system property naming the card description the host registers. */
	static public final String PROPERTY_CARD_INFO_FILE = "de.obvara.stage.cardInfoFile"; //$NON-NLS-1$

	/**
	 * The host registers the card product of a card description it ships (when none is
	 * registered), so the card screens know the card: the renvetro g2 card, or the one the
	 * system property {@link #PROPERTY_CARD_INFO_FILE} names (the activation wizard takes the
	 * v20 card, /de/obvara/security/smartcard/product/renvetro/v20/card.xml).
	 */
	static public void registerCardProduct() {
		if (de.obvara.security.smartcard.model.CardProductOutlet.get().getCardProductFactories().length == 0) {
			de.obvara.security.smartcard.model.CardInfoCardProductFactory factory = new de.obvara.security.smartcard.model.CardInfoCardProductFactory();
			factory.setCardInfoFile(System.getProperty(PROPERTY_CARD_INFO_FILE, "/de/obvara/security/smartcard/product/renvetro/card.xml")); //$NON-NLS-1$
			de.obvara.security.smartcard.model.CardProductOutlet.get().registerCardProductFactory(factory);
		}
	}

	/**
	 * Starts the plug-in container, so the factories the instruments register are found by their
	 * ids; a container started before is started again, since another container in the same
	 * process (a server's) clears the registries when it starts and empties them when it stops.
	 */
	static protected synchronized void startContainer() {
		if (Container == null) {
			Container = new de.obvara.claptz.container.ClaptzContainer();
			Container.addInstrumentProvider(new de.obvara.claptz.container.InstrumentJarProvider());
		} else {
			Container.stop();
		}
		Container.start();
	}

	/**
	 * The pages named from index 1 on, or every registered preferences page (services of
	 * {@link CommonPreferencesPage}).
	 */
	static protected List<CommonPreferencesPage> createPreferencesPages(String[] args) throws Exception {
		List<CommonPreferencesPage> pages = new ArrayList<CommonPreferencesPage>();
		for (int i = 1; i < args.length; i++) {
			pages.add((CommonPreferencesPage) Class.forName(args[i]).getDeclaredConstructor().newInstance());
		}
		if (pages.isEmpty()) {
			Iterator<CommonPreferencesPage> it = ServiceLoader.load(CommonPreferencesPage.class).iterator();
			while (true) {
				try {
					if (!it.hasNext()) {
						break;
					}
					pages.add(it.next());
				} catch (ServiceConfigurationError e) {
					PACKAGE.Log.warning(e.getMessage());
				}
			}
		}
		return pages;
	}

	/**
	 * Shows the component in a frame and waits until the frame is closed; returns the component.
	 */
	static protected java.awt.Component showSwing(final java.awt.Component component) throws Exception {
		final java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.JFrame frame = new javax.swing.JFrame(component.getClass().getSimpleName());
				frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(component);
				frame.setSize(800, 600);
				frame.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) {
						closed.countDown();
					}
				});
				frame.setVisible(true);
			}
		});
		closed.await();
		return component;
	}

	/**
	 * The host hands a screen its certificate and its file: the arg "certificate" names the
	 * certificate file, which is read here, and "locator" a file, handed on as its locator.
	 */
	static public IArgs readCertificate(IArgs args) throws java.io.IOException, java.security.cert.CertificateException {
		Object file = args.get("certificate"); //$NON-NLS-1$
		if (file instanceof String) {
			try (java.io.InputStream in = new java.io.FileInputStream((String) file)) {
				args.put("certificate", de.obvara.security.certificate.X509CertificateFactory.get().createPublicKeyCertificate(in)); //$NON-NLS-1$
			}
		}
		if (args.get("locator") instanceof String) { //$NON-NLS-1$
			args.put("locator", new de.obvara.tools.locator.FileLocator((String) args.get("locator"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return args;
	}

	/**
	 * The args from "name=value" words starting at the index; a dotted name makes nested args.
	 */
	static public IArgs parseArgs(String[] words, int from) {
		IArgs result = Args.create();
		for (int i = from; i < words.length; i++) {
			int eq = words[i].indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("not name=value: " + words[i]); //$NON-NLS-1$
			}
			ArgTools.putPath(result, words[i].substring(0, eq), words[i].substring(eq + 1));
		}
		return result;
	}

	private Stage() {
	}
}
