/*
 * Factory for D-TRUST V3.0 authentication applications. Each call builds one AuthenticateApp over
 * the factory's directory and the product's cardholder certificate infos, restricted by the global
 * restriction from the base factory.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			final ICardProduct cp, final ICardConnection scc)
			throws CardApplicationException {
		return new AuthenticateApp(cp, scc, getDirectory(),
				getCardHolderCertificateInfos(cp),
				getGlobalRestriction(cp, scc));
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
