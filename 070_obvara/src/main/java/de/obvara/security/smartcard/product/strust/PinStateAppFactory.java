/*
 * Creates the PIN state application with the PIN infos the product supplies. The factory queries
 * no PIN state itself and leaves that to getPinState on each call.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class PinStateAppFactory extends
		CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new PinStateApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
