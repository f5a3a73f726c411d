/*
 * Wizard factory that builds a CredentialInitializerWizard for each set of arguments and links it
 * to the processor factory registered under CredentialInitializerFactory.ID.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.tools.CredentialInitializerFactory;
import de.obvara.tools.functor.IArgs;

public class CredentialInitializerWizardFactory extends CommonWizardFactory {

	/**
	 * Fully qualified class name, used as this factory's identifier.
	 */
	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.ui.CredentialInitializerWizardFactory";

	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		return new CredentialInitializerWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		return CredentialInitializerFactory.ID;
	}

}
