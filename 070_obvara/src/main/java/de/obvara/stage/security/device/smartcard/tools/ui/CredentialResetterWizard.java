/*
 * Runs the PIN reset wizard. After the inherited setup it adds a PIN selection page, which hides
 * itself when a PIN is already chosen, and an instructions page, and it sends errors to a summary
 * page. When the inherited processing succeeds, it reports a message titled and worded with the
 * reset PIN's label.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.SummaryPage;
import de.obvara.tools.reporter.Reporter;

/**
 * An SPE wizard implementation that manages the resetting of PIN values (using
 * PUK values eventually).
 * 
 */
public class CredentialResetterWizard extends AbstractCredentialWizard {

	public CredentialResetterWizard(IWizardFactory wizardFactory, IArgs args) {
		super(wizardFactory, args);
		setDefaultImageName("icons/smartcard_pinreset");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new CredentialResetterSelectionPage());
		addPage(new CredentialResetterInstructionsPage());
		setErrorPage(new SummaryPage("error"));
	}

	@Override
	protected boolean process() throws FunctorInvocationException {
		// Only a successful run reports anything; a false result is passed back without a message.
		boolean result = super.process();
		if (result) {
			String pinName = getPinInfo().getLabel();
			String title = getString("CredentialResetterWizard.TitleSuccess",
					new Object[] { pinName });
			String message = getString("CredentialResetterWizard.MessageSuccess",
					new Object[] { pinName });
			Reporter.get().reportMessage(title, message, 0);
		}
		return result;
	}

}
