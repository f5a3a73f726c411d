/*
 * Creates the S-TRUST authentication application from the factory directory and the product's card
 * holder certificate infos. Like the advanced signature factory, it passes a fixed restriction of
 * -1 instead of calling getQSigRestriction.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new AuthenticateApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
