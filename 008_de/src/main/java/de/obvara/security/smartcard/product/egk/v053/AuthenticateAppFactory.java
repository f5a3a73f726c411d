/*
 * Creates AuthenticateApp instances for the card product, building on the shared helpers of
 * CommonAppFactory.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 authentication application factory.
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// Passes the factory directory as the base selector, the product's certificate infos, and
		// a fixed restriction value of -1.
		return new AuthenticateApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	/**
	 * @see AbstractCardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		// Reports which application interface this factory produces.
		return IAuthenticateApplication.class;
	}

}
