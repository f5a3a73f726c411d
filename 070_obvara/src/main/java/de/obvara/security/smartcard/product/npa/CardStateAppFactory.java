/*
 * A Pkcs15CardApplicationFactory that builds a CardStateApp for a given product and connection. It
 * reports ICardStateApplication as the type it creates.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;

public class CardStateAppFactory extends
		Pkcs15CardApplicationFactory<ICardStateApplication> {
	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// Each call builds a new instance; nothing is cached here.
		return new CardStateApp(cardProduct, cardConnection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
