/*
 * Creates the PinStateApp for a card product, handing it the product's PIN infos from the
 * inherited getPinInfos; getCardApplicationType names the application type it produces.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory
		extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		return new PinStateApp(cardProduct, connection, getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
