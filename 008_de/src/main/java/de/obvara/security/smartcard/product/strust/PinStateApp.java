/*
 * Reports the state of a PIN for this card product, using Starcos 3.2 helpers to check first for a
 * transport PIN and then for the remaining retry count.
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
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct product, ICardConnection connection,
			IPinInfo[] pinInfo) throws CardApplicationException {
		super(product, connection, pinInfo);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// find out, if there is a transport pin set...
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			// A transport PIN takes priority, so the retry counter is not read in that case.
			return new PinStateTransport();
		}
		// check for regular pin
		try {
			// The returned count is taken as the number of tries left for the regular PIN.
			int kfpc = Starcos32Tools.getKFPC(getCardProduct(),
					getCardConnection(), pinInfo);
			// A count of zero means no tries remain, so the PIN is reported as locked.
			if (kfpc == 0) {
				return new PinStateLocked();
			}
			return new PinStateActive(kfpc, false);

		} catch (Exception e) {
			// Any failure while reading the counter is reported as an unknown state rather than
			// passed on to the caller.
			return new PinStateUnknown(false);
		}
	}

}
