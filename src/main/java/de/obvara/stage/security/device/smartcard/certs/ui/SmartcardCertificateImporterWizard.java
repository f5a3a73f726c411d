package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * The user picks certificates of the card; on finish the importer of the factory's processor id
 * takes them (the page puts them under "certificateIdentifier") into the local key store.
 */
public class SmartcardCertificateImporterWizard extends CommonWizard {

	public SmartcardCertificateImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new CertificateImporterPage());
	}
}
