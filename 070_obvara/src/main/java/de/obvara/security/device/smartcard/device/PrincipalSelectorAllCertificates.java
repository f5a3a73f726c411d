/*
 * Reads every certificate from the card's certificate extraction application and leaves filtering,
 * validation and principal creation to CommonPrincipalSelector.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.model.ICardApplication;

import java.util.List;

/**
 * A Principal Selector that selects all certificates from a smartcard.
 * 
 */
public class PrincipalSelectorAllCertificates extends CommonPrincipalSelector {
	public PrincipalSelectorAllCertificates(SmartcardDevice device) {
		super(device);
	}
	
	/**
	 * The type is fixed here, so the cast in selectCertificates matches the application created
	 * for it.
	 */
	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
	
	@Override
	protected List<IX509Certificate> selectCertificates(ICardApplication cardApplication) {
		IExtractCertificateApplication extractCertificateApplication = (IExtractCertificateApplication) cardApplication;
		return (List<IX509Certificate>)extractCertificateApplication.getCertificates();
	}
}
