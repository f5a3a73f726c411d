package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.os.egk.EGKTools;

/**
 * Implementation of the "PIN state" application for EGK v053.
 * <p>
 * This is an example to demonstrate the independent creation of a card
 * application for a different data model. For the concept to work, base card
 * applications must never have ISO7816 commands or similar (as there always
 * will be cases in cards having a restricted or otherwise changed behaviour).
 * the downside of this approach is, that creation of a new application "from
 * scratch" will need implementation of all low-level-access to the card
 * <p>
 * However in this case base classes may be used for some features that are only
 * connected to the semantic of the app interface.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection connection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(cardProduct, connection, pinInfos);
	}

	/**
	 * Return the state of the PIN.
	 * 
	 * @return The state of the PIN.
	 * @throws CardApplicationException
	 *             Error.
	 * @see IPinStateApplication#getPinState(IPinInfo)
	 */
	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			// the state of a reset PIN is not queried
			return new PinStateUnknown(false);
		}
		try {
			ResponseAPDU response = EGKTools.getPinState(getFileSystem(), getCardTransmitter(), pinInfo);
			int sw1 = response.getSw1();
			int sw2 = response.getSw2();
			if (sw1 == 0x90 && sw2 == 0) {
				return new PinStateUnknown();
			}
			if (sw1 == 0x62) {
				// any 0x62xx status is treated as transport pin
				return new PinStateTransport();
			}
			if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
				// low nibble holds the remaining retries
				int retries = (sw2 & 0x0f);
				if (retries == 0) {
					return new PinStateLocked();
				} else {
					return new PinStateActive(retries);
				}
			}
			throw new CardStatusCodeException(sw1, sw2);
		} catch (Exception ex) {
			return new PinStateNotAvailable();
		}
	}

}
