/*
 * Builds the PIN-state application for this card product from the product's PIN infos, and reports
 * IPinStateApplication as the type it produces.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// No directory selector is passed, because PinStateApp selects each PIN's own directory.
		return new PinStateApp(cardProduct, cardConnection, getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
