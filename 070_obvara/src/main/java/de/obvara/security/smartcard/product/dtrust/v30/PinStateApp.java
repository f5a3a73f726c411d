/*
 * Determines the state of a PIN on a D-Trust card. It selects the PIN's directory, sends a command
 * for the PIN reference that carries no PIN value, and maps the returned status word to a
 * PinState. If the directory cannot be selected, it returns PinStateNotAvailable before anything
 * is transmitted. Status words not handled below, including success, yield PinStateUnknown.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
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

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] pinInfos) {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
    public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			getFileSystem()
					.selectDf(pinInfo.getDirectory(), false);
		} catch (Exception ex) {
			return new PinStateNotAvailable();
		}
		// Class byte 0x80, instruction 0x20, P1 0 and the PIN reference are sent without PIN data,
		// and only the status word of the response is evaluated.
		RequestAPDU request = new RequestAPDU(0x80, 0x20, 0, pinInfo.getReference());
		ResponseAPDU response = transmit(request);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		if (sw1 == 0x62) {
			if (sw2 == 0xC1) {
				return new PinStateTransport();
			}
		} else if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport();
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0) {
				return new PinStateLocked();
			} else if ((sw2 & 0xf0) == 0xc0) {
				int rc = sw2 & 0xf;
				if (rc == 0) {
					return new PinStateLocked();
				} else {
					return new PinStateActive(rc);
				}
			}
		}
		return new PinStateUnknown();
	}
}
