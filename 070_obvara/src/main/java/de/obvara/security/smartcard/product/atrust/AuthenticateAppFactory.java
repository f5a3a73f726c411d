/*
 * Creates AuthenticateApp for a card product using the factory directory, the product's card
 * holder certificate infos and pin id -1. The application type it reports is
 * IAuthenticateApplication.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new AuthenticateApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
