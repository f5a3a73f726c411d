/*
 * Creates CardStateApp from just the card product and connection, with no directory, certificate
 * infos or pin id. It reports ICardStateApplication as its application type.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class CardStateAppFactory extends
		CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new CardStateApp(cardProduct, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
