/*
 * Builds QSignApp instances for signtrust g2 cards, supplying the signature restriction read from
 * the card.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Application factory for creation of {@link IQSignApplication} applications
 * for signtrust g2 cards.
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// This is the only signing factory that reads the restriction from the card instead of
		// passing -1. The value comes from the EF_PWDD record that CommonAppFactory parses.
		return new QSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct),
				getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
