/*
 * Creates a PinStateApp for a card product and connection, passing the PIN descriptions the
 * inherited getPinInfos yields for that product; getCardApplicationType names IPinStateApplication
 * as the type produced.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	public PinStateAppFactory() {
		super();
	}

	@Override
    protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new PinStateApp(cardProduct, cardConnection, getPinInfos(cardProduct));
	}

	@Override
    public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
