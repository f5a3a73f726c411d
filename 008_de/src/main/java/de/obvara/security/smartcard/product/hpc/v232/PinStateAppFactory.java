/*
 * Factory that builds a PinStateApp for the pin infos the card product lists; no certificates or
 * restriction are involved.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	public PinStateAppFactory() {
		super();
	}

	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new PinStateApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
