/*
 * Creates a SmartcardDigestSignerWizard bound to this factory and the given arguments, and links
 * it to the smartcard digest signer processor factory by ID.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardDigestSignerWizardFactory extends CommonWizardFactory {

	public static final String ID = SmartcardDigestSignerWizardFactory.class
			.getName();

	/**
	 * Same key that SmartcardDigestSignerWizard reads to choose the certificate application type.
	 */
	public static final String PREF_DISPLAY_ONLY_QSIGN_CERT = "displayOnlyQSignCert"; //$NON-NLS-1$
	
	@Override
	protected IWizard basicCreateWizard(IArgs args) {
		return new SmartcardDigestSignerWizard(this, args);
	}

	public String getProcessorFactoryId() {
		return SmartcardDigestSignerFactory.ID;
	}

}
