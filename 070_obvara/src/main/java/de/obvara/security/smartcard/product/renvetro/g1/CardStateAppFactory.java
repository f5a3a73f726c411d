/*
 * Creates the card state application for this product. It hands over the restriction value that
 * decides which label CardStateApp reports, and registers the result under ICardStateApplication.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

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
		// The restriction comes from getQSigRestriction and is fixed when the application is
		// constructed.
		return new CardStateApp(product, connection, getQSigRestriction(
				product, connection));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
