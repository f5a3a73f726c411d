/*
 * Creates the PIN state application for a card product, giving it the connection and the PIN infos
 * from the inherited getPinInfos; getCardApplicationType reports the interface this factory
 * serves.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Factory implementation for the common appcapability checkPin
 * 
 */
public class PinStateAppFactory extends
		CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new PinStateApp(cardProduct, connection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
