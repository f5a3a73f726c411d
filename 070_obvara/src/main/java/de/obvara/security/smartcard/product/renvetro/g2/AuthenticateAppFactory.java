/*
 * Creates the authentication application for this product. basicCreateApplication combines the
 * product, the open connection, the factory's directory and the product's certificate infos into
 * an AuthenticateApp, and getCardApplicationType names the interface it serves.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 * 
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection) throws CardApplicationException {
		// No qSigRestriction is passed here, because the AuthenticateApp constructor supplies -1
		// itself.
		return (new AuthenticateApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product)));
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
