/*
 * Creates a CardStateApp for the given product and connection and adds no state of its own;
 * getCardApplicationType reports ICardStateApplication as the type produced.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	public CardStateAppFactory() {
		super();
	}

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new CardStateApp(cardProduct, cardConnection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
