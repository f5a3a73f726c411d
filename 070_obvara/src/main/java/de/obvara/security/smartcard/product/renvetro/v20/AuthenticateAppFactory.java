/*
 * Creates the authentication application for a card from the inherited directory and the product's
 * certificate infos.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AuthenticateAppFactory extends CommonAppFactory<IAuthenticateApplication> {

	public AuthenticateAppFactory() {
		super();
	}

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// The restriction is passed as -1, the value CommonAppFactory's probe gives when no
		// restriction pattern is found, without reading the card.
		return new AuthenticateApp(cardProduct, cardConnection,
				getDirectory(), getCardHolderCertificateInfos(cardProduct),
				-1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
