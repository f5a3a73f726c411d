/*
 * Creates a new CardStateApp for each product and connection; the label and serial number are read
 * later, only when the app is asked for them.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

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
