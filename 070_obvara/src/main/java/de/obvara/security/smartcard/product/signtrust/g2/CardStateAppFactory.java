/*
 * Builds CardStateApp instances for signtrust g2 cards and reports ICardStateApplication as the
 * type it serves.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The restriction is queried from the card on each creation, because the label depends on
		// it.
		return new CardStateApp(cardProduct, cardConnection,
				getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
