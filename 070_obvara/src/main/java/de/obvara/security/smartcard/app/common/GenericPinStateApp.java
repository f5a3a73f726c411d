package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * 
 * The generic {@link IPinStateApplication} on a card.
 * <p>
 * This implementation does not know about the state of a PIN and always
 * reports it as unknown.
 * 
 */
public class GenericPinStateApp extends AbstractPinStateApp {

	/**
	 * 
	 * @param product
	 *            The card product this application depends on
	 * @param card
	 *            The connection to the card.
	 * @param list
	 *            The list of pins this application is interested in
	 */
	public GenericPinStateApp(ICardProduct product, ICardConnection card,
			IPinInfo[] list) {
		super(product, card, list);
	}

	/**
	 * pinInfo is ignored. A fresh PinStateUnknown is returned on every call, and the card is never
	 * queried.
	 */
	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// be noncommittal.
		return new PinStateUnknown();
	}
}
