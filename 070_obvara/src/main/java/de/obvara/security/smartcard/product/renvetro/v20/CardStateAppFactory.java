/*
 * Creates the card state application and passes it the restriction that getQSigRestriction returns
 * for the product and connection; that value then decides the label the card reports.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends CommonAppFactory<ICardStateApplication> {

	public CardStateAppFactory() {
		super();
	}

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// A CardApplicationException while obtaining the restriction ends creation without
		// building an application.
		return new CardStateApp(cardProduct, cardConnection, getQSigRestriction(
				cardProduct, cardConnection));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
