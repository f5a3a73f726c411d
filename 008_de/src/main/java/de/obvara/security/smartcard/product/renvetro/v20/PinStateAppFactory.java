/*
 * Creates a PinStateApp from getPinInfos. That app selects each PIN's directory and maps the
 * status of a VERIFY command to a PIN state; for example, 63 C2 gives active with 2 retries, and
 * 63 C0 gives locked.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new PinStateApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
