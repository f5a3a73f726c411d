/*
 * Creates this product's PIN state application and registers it under IPinStateApplication.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// The PIN infos come from getPinInfos for the product and are fixed when the application
		// is constructed.
		return new PinStateApp(product, connection, getPinInfos(product));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}
}
