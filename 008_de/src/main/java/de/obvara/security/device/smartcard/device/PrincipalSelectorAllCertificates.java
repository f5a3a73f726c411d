/*
 * Creates principals from every public key certificate that the card's certificate-extracting
 * application reports. The inherited filter passes a non-empty list through unchanged, so only
 * certificates for which the device returns a null principal are dropped.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.List;

public class PrincipalSelectorAllCertificates extends CommonPrincipalSelector {
	public PrincipalSelectorAllCertificates(SmartcardDevice device) {
		super(device);
	}

	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	@Override
	protected List<ICardPublicKeyCertificate> selectCertificates(
			ICardApplication application) {
		// The unchecked cast narrows the wildcard list the application returns to the element type
		// that this override declares.
		return (List<ICardPublicKeyCertificate>) ((IExtractCertificateApplication) application)
				.getPublicKeyCertificates();
	}

}
