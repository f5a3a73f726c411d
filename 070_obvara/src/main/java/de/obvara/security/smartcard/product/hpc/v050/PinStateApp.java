/*
 * Works out a PIN's state. It selects the PIN's directory, sends VERIFY and reads the status word:
 * 69 84 means transport state, and 63 Cx carries the remaining tries in its low nibble. Any other
 * answer falls back to Starcos 3.2 helpers, which first check for a transport PIN and then read
 * the counter directly.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateActiveOrTransport;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct product, ICardConnection connection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, connection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// Only the PIN with id PIN.Global is reported as active-or-transport rather than active
		// when it still has tries left.
		boolean isStarOsGlobal = "PIN.Global".equals(pinInfo
				.getId());
		// The PIN's directory is selected before VERIFY so that the command refers to that PIN.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		// A 69 status with any second byte other than 84 is not decided here and drops through to
		// the fallback.
		if (sw1 == 0x69) {
			// the pin is in transport pin state
			if (sw2 == 0x84) {
				return new PinStateTransport();
			}
		} else {
			// For example, 63 C2 gives 0xC2 & 0xF0 = 0xC0 and a count of 2, so the PIN is active
			// with 2 tries; 63 C0 gives a count of 0, so it is locked.
			if (sw1 == 0x63
					&& (sw2 & 0xF0) == 0xC0) {
				// the pin is a pin ok in error state or locked
				int cnt = sw2 & 0x0F;
				if (cnt == 0) {
					return new PinStateLocked();
				}
				if (isStarOsGlobal) {
					return new PinStateActiveOrTransport(cnt);
				}
				return new PinStateActive(cnt);
			}
		}
		// fall back to the card specific transport pin check
		boolean isTransportPinActive = Starcos32Tools.isTransportPinActive(getCardProduct(), getCardConnection(), pinInfo);
		if (isTransportPinActive) {
			return new PinStateTransport();
		}
		// An exception while reading the counter is mapped to an unknown state instead of being
		// passed on.
		try {
			// use the special method getting the FPCs of an pins
			int cnt = Starcos32Tools.getKFPC(getCardProduct(), getCardConnection(),
					pinInfo);
			if (cnt == 0) {
				return new PinStateLocked();
			}
			if (isStarOsGlobal) {
				return new PinStateActiveOrTransport(cnt);
			}
			return new PinStateActive(cnt);
		} catch (Exception e) {
			// information cannot be retrieved
			return new PinStateUnknown();
		}
	}
}
