/*
 * Creates an AuthenticateApp for a card product, using the factory's directory selector, the
 * product's holder certificate infos and a security condition of -1. It declares
 * IAuthenticateApplication as the application type it supplies.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateAppFactory extends CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		return new AuthenticateApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
