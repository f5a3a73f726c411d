/*
 * Builds AuthenticateApp objects for a card product via CommonAppFactory and declares
 * IAuthenticateApplication as its product type.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// Directory and certificate infos come from the base factory; -1 is passed as key
		// reference, as in every factory here except QSignAppFactory.
		return new AuthenticateApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
