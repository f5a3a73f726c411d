/*
 * Determines a PIN's state by selecting the PIN's directory, sending a verify and mapping the
 * response status word to a PinState. A directory that cannot be selected yields not available.
 * The 69xx statuses map to transport, locked or inactive. 63Cx yields active with x remaining
 * tries, or locked when x is 0. Everything else is unknown.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			// Any failure to select the directory reports the PIN as not available, and no verify
			// is sent.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable();
		}
		ResponseAPDU response = cmdVerify(pinInfo);
		// SW1 and SW2 are compared separately, e.g. status 6983 arrives as SW1 0x69 and SW2 0x83.
		int code = response.getSw1();
		int reason = response.getSw2();
		if ((code == 0x69) && (reason == 0x85)) {
			return new PinStateTransport();
		}
		if ((code == 0x69) && (reason == 0x83)) {
			return new PinStateLocked();
		}
		if ((code == 0x69) && (reason == 0x84)) {
			return new PinStateInactive();
		}
		// 63Cx: x is the remaining retry counter
		if ((code == 0x63) && ((reason & 0xf0) == 0xc0)) {
			// The low nibble is the counter, e.g. 63C2 gives an active state with 2 tries and 63C0
			// gives locked.
			int retries = reason & 0xf;
			if (retries == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(retries);
			}
		}
		// Any other status, including 9000, is reported as unknown.
		return new PinStateUnknown();
	}

}
