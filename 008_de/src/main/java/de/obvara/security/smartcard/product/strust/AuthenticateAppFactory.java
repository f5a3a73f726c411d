/*
 * Factory that creates the authentication application from the product's directory and cardholder
 * certificate infos for a connected card.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	public AuthenticateAppFactory() {
		super();
	}

	@Override
	protected IAuthenticateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The restriction value is passed as a fixed -1, not the result of the card lookup in the
		// common factory.
		return new AuthenticateApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
