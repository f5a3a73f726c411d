/*
 * Creates the card-state application, which needs the card's qSigRestriction value because
 * CardStateApp chooses its label from it.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection) throws CardApplicationException {
		// CardStateApp returns the plain "RenveTro NetKey 3.0" label only when this value is 1.
		// Any other value, including -1, gives the "RenveTro NetKey 3.0 M" label.
		return (new CardStateApp(product, cardConnection, getQSigRestriction(
				product, cardConnection)));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
