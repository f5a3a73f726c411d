/*
 * PIN state application that never queries the card: every PIN is reported with an unknown state.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class GenericPinStateApp extends AbstractPinStateApp {

	public GenericPinStateApp(ICardProduct product, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// The flag is true exactly when the PIN has a resetting PIN info. A PIN with one gives
		// PinStateUnknown(true), and a PIN without gives false.
		return new PinStateUnknown((pinInfo.getResettingPinInfo() != null));
	}

}
