/*
 * Wizard that changes a smartcard PIN. It adds the selection page and then the instructions page,
 * uses a summary page for errors, and shows a success message once processing succeeds.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.SummaryPage;
import de.obvara.tools.reporter.Reporter;

public class CredentialChangerWizard extends AbstractCredentialWizard {

	/**
	 * Creates the {@link CredentialChangerWizard}
	 */
	public CredentialChangerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/smartcard_pinchange");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The pages are added in this order so that the selection, which sets the "pin" argument,
		// comes before the instructions that read it.
		addPage(new CredentialChangerSelectionPage());
		addPage(new CredentialChangerInstructionsPage());
		setErrorPage(new SummaryPage("error"));
	}

	@Override
	protected boolean process() throws FunctorInvocationException {
		boolean ok = super.process();
		if (ok) {
			// On success a PIN entry is assumed to be set, because its label is read without a
			// null check.
			String label = getPinInfo().getLabel();
			Reporter.get().reportMessage(
					getString("CredentialChangerWizard.TitleSuccess", new Object[] { label }),
					getString("CredentialChangerWizard.MessageSuccess", new Object[] { label }),
					0);

		}
		return ok;
	}

}
