/*
 * Derives a PinState for a PIN from its life cycle state and, when that is not decisive, from the
 * status word of a VERIFY sent without a PIN value.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;

/**
 * An implementation of {@link IPinStateApplication} for German health cards.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct pCard, ICardConnection pCardConnection,
			IPinInfo[] pPinInfos) throws CardApplicationException {
		super(pCard, pCardConnection, pPinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pin) throws CardApplicationException {
		PinState pinState;
		// Reset PIN infos are reported active with a count of -1, without any card access.
		if (pin.isResetPinInfo()) {
			return new PinStateActive(-1);
		}
		int lcs = Starcos35Tools.getLifeCycleState(getCardProduct(),
				getCardConnection(), pin);
		// Life cycle values 0x03 and 0x23 map to the transport state, and no VERIFY is sent.
		if (lcs == 0x03 || lcs == 0x23) {
			/*
			 * in case l.c.s != op then pinstate_transport
			 */
			pinState = new PinStateTransport();
		} else {
			// The PIN's directory is selected first, so that VERIFY addresses the PIN in that DF.
			getFileSystem().selectDf(pin.getDirectory(), false);
			/*
			 * verify without a pin value to just read the pin status
			 */
			ResponseAPDU response = cmdVerify(pin);
			int sw1 = response.getSw1();
			int sw2 = response.getSw2();
			if (sw1 == 0x69) {
				if (sw2 == 0x84) {
					/*
					 * the transport pin - have to change
					 */
					pinState = new PinStateTransport();
				} else {
					pinState = new PinStateUnknown();
				}
			} else if (sw1 == 0x63) {
				// The low nibble of SW2 is the retry count: 63 C2 gives PinStateActive(2) and 63
				// C0 gives PinStateLocked. SW1 63 with another high nibble, SW1 69 with any SW2
				// other than 84, and every other SW1, including success, give PinStateUnknown.
				if ((sw2 & 0xF0) == 0xC0) {
					/*
					 * retry counter
					 */
					int retryCount = sw2 & 0x0F;
					if (retryCount == 0) {
						pinState = new PinStateLocked();
					} else {
						pinState = new PinStateActive(retryCount);
					}
				} else {
					pinState = new PinStateUnknown();
				}
			} else {
				pinState = new PinStateUnknown();
			}
		}
		return pinState;
	}
}
