/*
 * Creates the PIN state application and hands it the PIN infos. The inherited helper reads these
 * from the product alone, without the connection.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class PinStateAppFactory extends
		CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection) throws CardApplicationException {
		return new PinStateApp(product, connection, getPinInfos(product));
	}

	/**
	 * Reports the interface type this factory produces.
	 */
	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}
}
