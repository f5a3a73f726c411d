/*
 * Creates the PIN-state application for this product from the product's PIN infos and the open
 * connection.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection) throws CardApplicationException {
		// Only PIN infos are passed here; PinStateApp selects each PIN's directory itself when
		// queried.
		return (new PinStateApp(product, cardConnection, getPinInfos(product)));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
