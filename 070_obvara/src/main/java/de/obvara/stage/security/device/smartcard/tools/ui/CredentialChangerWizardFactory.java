/*
 * Creates a CredentialChangerWizard for the given arguments and links it to the processor factory
 * for changing PINs.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.tools.CredentialChangerFactory;
import de.obvara.tools.functor.IArgs;

public class CredentialChangerWizardFactory extends CommonWizardFactory {

	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory";

	protected IWizard basicCreateWizard(IArgs args) {
		return new CredentialChangerWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		// The wizard's processing runs through the factory registered under
		// CredentialChangerFactory.ID.
		return CredentialChangerFactory.ID;
	}

}
