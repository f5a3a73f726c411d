/*
 * Supplies the PIN state application, built from the product's PIN infos. It needs no certificate
 * infos and no restriction count.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends
		CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// The connection is handed to the application, which later uses it for directory
		// selection, record reads and VERIFY.
		return new PinStateApp(product, connection, getPinInfos(product));
	}

	/**
	 * Reports the interface type this factory creates.
	 */
	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
