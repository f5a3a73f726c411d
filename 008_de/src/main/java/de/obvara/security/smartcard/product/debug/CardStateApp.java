/*
 * Card state application for a debug card that reports a fixed label and a fixed serial number and
 * reads neither from the card. Construction is passed entirely to the inherited base class.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(final ICardProduct cardProduct,
			final ICardConnection scc) throws CardApplicationException {
		super(cardProduct, scc);
	}

	@Override
	public String getLabel() {
		return "SPE Debug Card";
	}

	@Override
	public String getSerialNumber() {
		return "00000000000001";
	}

}
