/*
 * Wizard factory that builds a CredentialResetterWizard for each set of arguments and links it to
 * the processor factory registered under CredentialResetterFactory.ID.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.tools.CredentialResetterFactory;
import de.obvara.tools.functor.IArgs;

public class CredentialResetterWizardFactory extends CommonWizardFactory {

	/**
	 * Fully qualified class name, used as this factory's identifier.
	 */
	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterWizardFactory";

	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		return new CredentialResetterWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		return CredentialResetterFactory.ID;
	}

}
