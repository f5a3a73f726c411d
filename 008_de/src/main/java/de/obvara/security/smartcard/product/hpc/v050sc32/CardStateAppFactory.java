/*
 * Builds the card-state application, which reads its data through its own file-system access, and
 * reports ICardStateApplication as the produced type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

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
		// Only the product and the connection are passed; no directory or certificate infos are
		// needed.
		return new CardStateApp(cardProduct, cardConnection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
