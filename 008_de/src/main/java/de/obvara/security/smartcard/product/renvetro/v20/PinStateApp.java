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
 * Derives a PIN's state from the status word of a VERIFY sent while the PIN's directory is
 * selected.
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] arrayPinInfo) throws CardApplicationException {
		super(cardProduct, cardConnection, arrayPinInfo);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			// make this df the c(u)rrent one - we need this to determine the
			// pin state
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// the concerned pin/application is not implemented on this card
			return new PinStateNotAvailable();
		}

		// This must follow the DF selection above. If the selection failed, this point is never
		// reached.
		ResponseAPDU response = cmdVerify(pinInfo);

		int sw1 = response.getSw1();
		int sw2 = response.getSw2();

		// Card response in Transport Mode
		if (sw1 == 0x69 && sw2 == 0x85) {
			return new PinStateTransport();
		}
		// Card is Locked
		else if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked();
		}
		// Card or PIN inactive
		else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive();
		}
		// standard response when the entered PIN information was wrong
		else if ((sw1 == 0x63) && ((sw2 & 0xF0) == 0xC0)) {
			int noRetries = sw2 & 0x0F;

			if (noRetries == 0) {
				return new PinStateLocked();
			}

			else {
				return new PinStateActive(noRetries);
			}
		}

		// unmapped/unknown card response
		else {
			// Any other status word, including 9000, maps to unknown.
			return new PinStateUnknown();
		}
	}

}
