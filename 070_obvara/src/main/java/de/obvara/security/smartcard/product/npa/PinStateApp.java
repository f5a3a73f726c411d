/*
 * Determines an NPA PIN's state by selecting the PIN's directory and sending a verify command,
 * then mapping the response status word to a PinState. The QSig PIN is answered without any card
 * access.
 */
package de.obvara.security.smartcard.product.npa;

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

/**
 * A PIN state info application specific to a {@link NPACardProductFactory}.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * Create a new instance.
	 * 
	 * @param product
	 * @param connection
	 * @param pinInfos
	 */
	public PinStateApp(ICardProduct product, ICardConnection connection,
			IPinInfo[] pinInfos) {
		super(product, connection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Always reported as active-or-transport with the value 1, without sending any command.
		if ("PIN.QSIG".equals(pinInfo.getId())) { //$NON-NLS-1$
			// the QSig PIN state is not queried from the card
			return new PinStateActiveOrTransport(1);
		}
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
			ResponseAPDU rapdu = cmdVerify(pinInfo);
			int sw1 = rapdu.getSw1();
			int sw2 = rapdu.getSw2();
			// Status 63 Cx carries the remaining tries in the low nibble: for example, 63 C2 gives
			// PinStateActive(2), and 63 C0 gives PinStateLocked.
			if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
				int tries = sw2 & 0x0F;
				if (tries == 0) {
					return new PinStateLocked();
				}
				return new PinStateActive(tries);
			} else if (sw1 == 0x69 && sw2 == 0x85) {
				return new PinStateTransport();
			}
		} catch (CardApplicationException e) {
			// ignore
		}
		// Reached for any other status word and for any CardApplicationException raised during
		// select or verify.
		return new PinStateUnknown();
	}

}
