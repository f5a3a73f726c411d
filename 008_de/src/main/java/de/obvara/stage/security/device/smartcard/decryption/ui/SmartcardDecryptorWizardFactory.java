/*
 * Creates SmartcardDecryptorWizard instances from the given args and ties the wizard to the
 * processor factory registered under SmartcardDecryptorFactory.ID.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.decryption.SmartcardDecryptorFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardDecryptorWizardFactory extends CommonWizardFactory {

	public SmartcardDecryptorWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs arg) {
		return new SmartcardDecryptorWizard(this, arg);
	}

	public String getProcessorFactoryId() {
		return SmartcardDecryptorFactory.ID;
	}

}
