/*
 * Creates a new CardStateApp for the given product and connection on each call. Unlike the
 * certificate factories, it reads nothing from the card while building.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * The card application factory for {@link ICardStateApplication}.
 * 
 */
public class CardStateAppFactory extends
		Pkcs15CardApplicationFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new CardStateApp(cardProduct, cardConnection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
