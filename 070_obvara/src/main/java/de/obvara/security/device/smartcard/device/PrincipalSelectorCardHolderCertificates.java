/*
 * Selects principals from the card holder certificates of the card application, starting with the
 * QSign application type set in the constructor.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.List;

public class PrincipalSelectorCardHolderCertificates extends
		CommonPrincipalSelector {

	public PrincipalSelectorCardHolderCertificates(SmartcardDevice device) {
		super(device);
		// The type is set through the setter rather than by overriding the getter, so configure
		// can still replace it with another application type.
		this.setCardApplicationType(IQSignApplication.class);
	}

	@Override
	protected IPrincipal createPrincipal(ICardPublicKeyCertificate certificate) {
		ICardHolderCertificate cardHolderCertificate = (ICardHolderCertificate) certificate;
		// the CA certificates are requested but not used here
		cardHolderCertificate.getCACertificates();
		return super.createPrincipal(certificate);
	}

	@Override
	protected List<? extends ICardPublicKeyCertificate> selectCertificates(
			ICardApplication cardApplication) {
		// Other application types fall back to the base method, which returns an empty list, so
		// selectPrincipals yields no principals.
		if (cardApplication instanceof ICardHolderApplication) {
			return ((ICardHolderApplication) cardApplication)
					.getSupportedCardHolderCertificates();
		} else {
			return super.selectCertificates(cardApplication);
		}
	}

}
