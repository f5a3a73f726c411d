/*
 * Supplies the card state application for this card product. Unlike the key-based factories, it
 * hands the app only the product and the connection, because CardStateApp reads its own data from
 * the card.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 card state factory.
 */
public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		return new CardStateApp(cardProduct, connection);
	}

	/**
	 * @see ICardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		// Declares the interface produced by this factory.
		return ICardStateApplication.class;
	}

}
