/*
 * Creates a SmartcardDecryptorWizard for the given args and links it, through
 * getProcessorFactoryId, to the processor factory identified by SmartcardDecryptorFactory.ID.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.decryption.SmartcardDecryptorFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardDecryptorWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		return new SmartcardDecryptorWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		return SmartcardDecryptorFactory.ID;
	}

}
