/*
 * Creates the authentication application for this card generation with the shared directory, all
 * certificate descriptions and a repeat value of -1.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {
	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// Every certificate description of the product is handed over; the application filters
		// them itself.
		return new AuthenticateApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
