/*
 * Reports a PIN's state by selecting the PIN's directory, sending VERIFY, and mapping the returned
 * status word onto a PinState object.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A PinStateApplication for RenveTro type products. State detection is based
 * on the status words of a VERIFY command.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct product, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// The VERIFY is sent in the PIN's own directory, so this selection has to come first.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ResponseAPDU r = cmdVerify(pinInfo);
		int sw1 = r.getSw1();
		int sw2 = r.getSw2();
		// Exact matches are tested first: 6985 means transport state, 6983 means locked, and 6984
		// means inactive.
		if ((sw1 == 0x69) && (sw2 == 0x85)) {
			return new PinStateTransport();
		} else if ((sw1 == 0x69) && (sw2 == 0x83)) {
			return new PinStateLocked();
		} else if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateInactive();
		} else if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			// The low nibble of 63Cx is the retry count. For example, 63C3 gives an active PIN
			// with 3 tries left, while 63C0 is treated as locked.
			int retries = sw2 & 0xf;
			if (retries == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(retries);
			}
		} else {
			// Any other status word, including 9000, maps to an unknown state rather than raising
			// an error.
			return new PinStateUnknown();
		}
	}

}
