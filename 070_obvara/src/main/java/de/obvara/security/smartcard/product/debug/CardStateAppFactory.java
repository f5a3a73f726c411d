/*
 * Plugs the debug card's state application into the factory hierarchy: basicCreateApplication
 * wraps the given product and connection in a CardStateApp, which reports a fixed label and serial
 * number, and getCardApplicationType names the interface it is offered as.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * The factory for {@link CardStateApp}.
 * 
 */
public class CardStateAppFactory extends
		CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) {
		return new CardStateApp(product, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

}
