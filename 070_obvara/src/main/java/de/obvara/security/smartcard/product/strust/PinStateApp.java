/*
 * Reports the state of an S-TRUST PIN using Starcos 3.2 helpers. An active transport PIN takes
 * precedence. Otherwise the value from getKFPC decides: 0 gives locked, and any other value gives
 * an active state carrying it, so 3 gives PinStateActive(3). Any exception while reading that
 * value yields an unknown state.
 */
package de.obvara.security.smartcard.product.strust;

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

/**
 * The S-TRUST PIN state implementation.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos) {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// This check runs outside the try, so an exception here reaches the caller instead of
		// producing an unknown state.
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			return new PinStateTransport();
		}
		try {
			int pc = Starcos32Tools.getKFPC(getCardProduct(),
					getCardConnection(), pinInfo);
			if (pc == 0x00) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(pc);
			}
		} catch (Exception e) {
			return new PinStateUnknown();
		}
	}

}
