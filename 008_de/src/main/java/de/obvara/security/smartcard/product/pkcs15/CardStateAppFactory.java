/*
 * Creates the PKCS#15 card state application and names ICardStateApplication as the type it
 * supplies.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends
		Pkcs15CardApplicationFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// Unlike the certificate-based factories, this one reads nothing from the card and always
		// returns a new instance.
		return new CardStateApp(product, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}


}
