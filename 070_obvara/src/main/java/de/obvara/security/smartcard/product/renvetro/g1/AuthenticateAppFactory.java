/*
 * Creates the authentication application for this card product from the directory and certificate
 * infos that the factory superclasses supply. getCardApplicationType registers the result under
 * IAuthenticateApplication.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// No restriction is passed here, unlike AdvSignAppFactory; the AuthenticateApp constructor
		// always supplies -1 itself.
		return new AuthenticateApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
