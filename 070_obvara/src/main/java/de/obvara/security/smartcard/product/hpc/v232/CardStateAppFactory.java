/*
 * Creates the card state application from just the product and connection, with no lookups, and
 * reports the interface type it produces.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends
		CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		return new CardStateApp(product, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
