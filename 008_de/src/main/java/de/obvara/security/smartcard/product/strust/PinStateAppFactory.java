/*
 * Factory that creates the PIN state application with the product's PIN infos.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	public PinStateAppFactory() {
		super();
	}

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The PIN infos come from the product, so the application covers exactly the PINs the
		// product defines.
		return new PinStateApp(product, connection,
				getPinInfos(product));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
