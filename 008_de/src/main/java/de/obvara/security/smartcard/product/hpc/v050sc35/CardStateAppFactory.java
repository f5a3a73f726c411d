/*
 * Creates CardStateApp instances for this card product. Unlike the key-based factories, it passes
 * only the product and connection, with no directory, certificate infos or restriction, and
 * reports ICardStateApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of CardStateApplicationFactory for German health cards.
 * 
 */
public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	public CardStateAppFactory() {
		super();
	}

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct pCard,
			ICardConnection pCardConnection) throws CardApplicationException {
		return new CardStateApp(pCard, pCardConnection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
