/*
 * Creates the PIN state application for this card product, handing it the product's PIN infos so
 * it can query each PIN's status.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 pin state factory.
 */
public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// Unlike the signing factories, no directory selector or certificate infos are passed.
		return new PinStateApp(cardProduct, connection,
				getPinInfos(cardProduct));
	}

	/**
	 * @see ICardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		// Declares which application interface this factory produces.
		return IPinStateApplication.class;
	}

}
