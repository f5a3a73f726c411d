/*
 * Creates the card state application with the restriction value from getQSigRestriction, so that
 * the label it reports can tell the two S-TRUST card kinds apart.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends
		CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Unlike the certificate-based factories, this passes no directory or certificate infos,
		// only product, connection and restriction.
		return new CardStateApp(cardProduct, cardConnection,
				getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
