/*
 * Reports the state of a PIN through Starcos32Tools. It reports the transport state first, then
 * locked or active with the retry count, or unknown if the count cannot be read.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param cardAppInfoPinCodes
	 */
	public PinStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] cardAppInfoPinCodes) {
		super(cardProduct, cardConnection, cardAppInfoPinCodes);
	}

	/**
	 * The transport check sits outside the try, so its exceptions reach the caller; only failures
	 * while reading the counter become PinStateUnknown. A counter of 0 gives PinStateLocked, and 3
	 * gives PinStateActive(3).
	 */
	@Override
	public PinState getPinState(IPinInfo pincode) throws CardApplicationException {
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pincode)) {
			return new PinStateTransport();
		}
		try {
			int retries = Starcos32Tools.getKFPC(getCardProduct(),
					getCardConnection(), pincode);
			if (retries == 0) {
				return new PinStateLocked();
			}
			return new PinStateActive(retries);
		} catch (Exception e) {
			return new PinStateUnknown();
		}
	}
}
