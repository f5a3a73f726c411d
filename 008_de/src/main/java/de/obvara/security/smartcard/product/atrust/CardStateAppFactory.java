/*
 * Factory for CardStateApp; unlike the other factories in this package it needs neither a
 * directory nor certificate infos, only product and connection.
 */
package de.obvara.security.smartcard.product.atrust;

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
		// A CardApplicationException from the constructor goes straight to the caller.
		return new CardStateApp(product, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
