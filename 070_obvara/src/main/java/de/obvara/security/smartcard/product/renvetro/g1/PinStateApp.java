/*
 * Finds a PIN's state by selecting the PIN's directory, sending a VERIFY for it, and mapping the
 * status words of the response. Fixed codes give transport, locked and inactive. 63Cx gives an
 * active PIN with x tries left, or locked when x is 0. Any other response is unknown.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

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

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct product, ICardConnection connection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, connection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// The PIN's directory is selected first, so the VERIFY goes to the PIN in that directory.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		if (sw1 == 0x69 && sw2 == 0x85) {
			return new PinStateTransport();
		}
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked();
		}
		if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive();
		}
		// The low nibble of SW2 is the retry counter: 63C3 gives active with 3 tries, and 63C0
		// gives locked. Other responses, such as 9000, fall through to unknown.
		if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
			int ptc = sw2 & 0xF;
			if (ptc == 0) {
				return new PinStateLocked();
			}
			return new PinStateActive(ptc);
		}
		return new PinStateUnknown();
	}
}
