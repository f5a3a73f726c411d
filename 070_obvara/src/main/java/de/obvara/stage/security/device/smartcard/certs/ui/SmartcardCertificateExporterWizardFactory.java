/*
 * Wizard factory that creates SmartcardCertificateExporterWizard instances with the given args and
 * names SmartcardCertificateExporterFactory.ID as its processor factory.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.certs.SmartcardCertificateExporterFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateExporterWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		// Passes itself as the owning factory to each new wizard.
		return new SmartcardCertificateExporterWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		return SmartcardCertificateExporterFactory.ID;
	}

}
