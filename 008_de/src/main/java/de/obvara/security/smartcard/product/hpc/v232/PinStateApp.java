/*
 * Pin state application that classifies one pin by querying the card through Starcos32Tools. A
 * still-active transport pin takes precedence; otherwise the value from getKFPC decides between
 * locked and active.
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
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] pins) throws CardApplicationException {
		super(cardProduct, cardConnection, pins);
	}

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException{
		try {
			// The transport check comes first, so a pin still in transport state never reports
			// locked or active.
			if (Starcos32Tools.isTransportPinActive(getCardProduct(),
					getCardConnection(), pinInfo)) {
				return new PinStateTransport();
			} else {
				int kfpc = Starcos32Tools.getKFPC(getCardProduct(),
						getCardConnection(), pinInfo);
				// A kfpc of 0 counts as locked; any other value, for example 3, becomes
				// PinStateActive(3).
				if (kfpc == 0) {
					return new PinStateLocked();
				} else {
					return new PinStateActive(kfpc);
				}
			}
		} catch (Exception e) {
			// A failure in either query yields PinStateUnknown instead of an exception.
			return new PinStateUnknown();
		}
	}
}
