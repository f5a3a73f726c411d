/*
 * Finds the state of a card PIN: it selects the PIN's directory and sends a verify command, both
 * inherited, and maps the returned status bytes to a PinState object. The constructor only passes
 * its arguments to the base class.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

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

/**
 * Implementation for the common function checkPin
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection connection,
			IPinInfo[] pinInfos) {
		super(cardProduct, connection, pinInfos);
	}

	/**
	 * Retrieve pin state of pinInfo.
	 * 
	 * @param pinInfo
	 *            The pinInfo describing the PIN to check
	 * 
	 * @return pin state (never null!)
	 * @throws CardApplicationException
	 */
	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			// Any failure while selecting, not only a missing directory, is reported as not
			// available, and no verify command is sent.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// dir not found
			return new PinStateNotAvailable();
		}
		ResponseAPDU res = cmdVerify(pinInfo);
		int sw1 = res.getSw1();
		int sw2 = res.getSw2();

		if (sw1 == 0x69 && sw2 == 0x85) {
			return new PinStateTransport();
		} else if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked();
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive();
		} else if (sw1 == 0x63 && (sw2 & 0xf0) == 0xC0) {
			int tries = sw2 & 0x0f;
			if (tries == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(tries);
			}
		}
		// Every other status word falls through to this unknown state, so the method never returns
		// null.
		return new PinStateUnknown();
	}

}
