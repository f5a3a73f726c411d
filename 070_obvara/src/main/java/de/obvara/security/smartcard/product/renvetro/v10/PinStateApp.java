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

/**
 * Determines the pin state from the card's response to a VERIFY command.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * Create an instance of the reporter.
	 * 
	 * @param product
	 *            The card's product instance.
	 * @param connection
	 *            The connection to the card.
	 * @param infos
	 *            The pin informations that are used by this application.
	 */
	public PinStateApp(ICardProduct product, ICardConnection connection,
			IPinInfo[] infos) {
		super(product, connection, infos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// A failed directory selection, whatever the exception, reports the pin as not available
		// instead of throwing, and no VERIFY is sent.
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable();
		}
		ResponseAPDU result = cmdVerify(pinInfo);
		// The status words of the VERIFY response alone decide the state; the response data is not
		// used.
		int sw1 = result.getSw1();
		int sw2 = result.getSw2();
		if (sw1 == 0x69 && sw2 == 0x85) {
			return new PinStateTransport();
		} else if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked();
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive();
		} else if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
			sw2 &= 0xF;
			if (sw2 == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(sw2);
			}
		}
		// Any other status word gives an unknown state.
		return new PinStateUnknown();
	}
}
