/*
 * Builds the qualified signature application for a card product from the inherited directory, the
 * product's cardholder certificate infos and a signature restriction computed from the product and
 * connection.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Factory implementation for the qualified signature capability of card
 * extensions.
 * 
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// The lookups run in argument order before construction, and a CardApplicationException
		// from any of them reaches the caller.
		return new QSignApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct),
				getQSigRestriction(cardProduct, connection));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
