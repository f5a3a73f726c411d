/*
 * Builds AuthenticateApp instances for signtrust g2 cards from the product's directory and its
 * card holder certificate infos.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Application factory for creation of {@link IAuthenticateApplication}
 * applications for signtrust g2 cards.
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		// The restriction is passed as -1 here rather than read from the card. Only
		// QSignAppFactory and CardStateAppFactory query it.
		IAuthenticateApplication app = new AuthenticateApp(cardProduct,
				cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
		return app;
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
