/*
 * Runs the PIN initialization wizard. After the inherited setup it adds a PIN selection page and
 * then an instructions page, and it sends failures to an error summary page. When the inherited
 * processing reports success, it shows a message whose title and text name the label of the chosen
 * PIN.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.SummaryPage;
import de.obvara.tools.reporter.Reporter;

/**
 * An SPE wizard implementation that manages the initialization of PIN values.
 * 
 */
public class CredentialInitializerWizard extends AbstractCredentialWizard {

	public CredentialInitializerWizard(IWizardFactory wizardFactory,
			IArgs args) {
		super(wizardFactory, args);
		setDefaultImageName("icons/smartcard_pininitialize");
	}

	@Override
	protected boolean basicCanHandleLocal(Exception e) {
		// Card application failures are claimed as handled locally; any other exception falls back
		// to the base class decision.
		if (e instanceof CardApplicationException) {
			return true;
		}
		return super.basicCanHandleLocal(e);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new CredentialInitializerSelectionPage());
		addPage(new CredentialInitializerInstructionsPage());
		setErrorPage(new SummaryPage("error"));
	}

	@Override
	protected boolean process() throws FunctorInvocationException {
		boolean result = super.process();
		if (result) {
			String pinName = getPinInfo().getLabel();
			String title = getString("CredentialInitializerWizard.TitleSuccess",
					new Object[] { pinName });
			String message = getString("CredentialInitializerWizard.MessageSuccess",
					new Object[] { pinName });
			Reporter.get().reportMessage(title, message, 0);
		}
		return result;
	}

}
