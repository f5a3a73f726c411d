/*
 * Builds the PIN state reporter for a card, handing it the product, the connection and the PIN
 * infos that the inherited getPinInfos returns for that product.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Creates the {@link PinStateApp} for a card.
 * 
 */
public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		return new PinStateApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	/**
	 * Reports IPinStateApplication as the application type this factory serves, matching its
	 * generic parameter.
	 */
	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
