/*
 * Creates the PIN state application over the PIN descriptions that getPinInfos returns for the
 * product.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	/**
	 * Declares no CardApplicationException, since it uses none of the directory or certificate
	 * lookups.
	 */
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
