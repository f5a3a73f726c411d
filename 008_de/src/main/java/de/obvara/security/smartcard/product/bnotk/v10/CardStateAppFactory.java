/*
 * Creates a CardStateApp and hands it the QES restriction read from the card. It registers
 * ICardStateApplication as its type.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Reading the restriction may access the card through cardConnection before the app is
		// built.
		return new CardStateApp(cardProduct, cardConnection, getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
