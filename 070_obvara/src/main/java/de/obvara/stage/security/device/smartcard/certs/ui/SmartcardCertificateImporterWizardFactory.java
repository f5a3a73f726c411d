/*
 * Wizard factory that creates SmartcardCertificateImporterWizard instances with the given args and
 * names SmartcardCertificateImporterFactory.ID as its processor factory.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.certs.SmartcardCertificateImporterFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateImporterWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		// Passes itself as the owning factory to each new wizard.
		return new SmartcardCertificateImporterWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		return SmartcardCertificateImporterFactory.ID;
	}

}
