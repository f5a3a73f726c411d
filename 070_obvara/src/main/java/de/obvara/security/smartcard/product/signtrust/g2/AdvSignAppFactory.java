/*
 * Builds AdvSignApp instances from the product's directory and card holder certificate infos, and
 * reports IAdvSignApplication as the type it serves.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Application factory for creation of {@link IAdvSignApplication} applications
 * for signtrust g2 cards.
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		// The restriction is fixed at -1, which is also the value CommonAppFactory returns when no
		// restriction is found. No restriction is read from the card for this application.
		IAdvSignApplication app = new AdvSignApp(cardProduct, cardConnection,
				getDirectory(), getCardHolderCertificateInfos(cardProduct), -1);
		return app;
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
