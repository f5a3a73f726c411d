/*
 * Determines a PIN's state by sending a verify command and reading its status word. When the
 * status word is not conclusive, it falls back to the Starcos32Tools checks. Only the PIN with id
 * PIN.Global gets the ambiguous active-or-transport state.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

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
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Reset PIN infos are answered without touching the card.
		if (pinInfo.isResetPinInfo()) {
			// remaining attempts unknown
			return new PinStateActive(-1);
		}
		boolean isPinGlobal = "PIN.Global".equals(pinInfo.getId());
		// The PIN's directory is selected first so that the verify command is sent in its context.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		// Status 6984 is read as the transport state.
		if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateTransport();
		}
		// For status 63Cx, the low nibble is the remaining count; for example, 63C2 gives 2
		// attempts and 63C0 means locked.
		if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			int attempts = sw2 & 0x0f;
			if (attempts == 0) {
				return new PinStateLocked();
			}
			if (isPinGlobal) {
				// could be transport or active
				return new PinStateActiveOrTransport(attempts);
			} else {
				return new PinStateActive(attempts);
			}
		}
		// Reached for any other status word, and an exception from this check propagates to the
		// caller.
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			return new PinStateTransport();
		}
		try {
			// The count from getKFPC is treated like the retry nibble above: 0 means locked, and
			// any other value means active.
			int attempts = Starcos32Tools.getKFPC(getCardProduct(), getCardConnection(), pinInfo);
			if (attempts == 0) {
				return new PinStateLocked();
			} 
			if (isPinGlobal) {
				// could be transport or active
				return new PinStateActiveOrTransport(attempts);
			} else {
				return new PinStateActive(attempts);
			}
		} catch (Exception e) {
			// state can not be determined
		}
		// Only reached when getKFPC throws.
		return new PinStateUnknown();

	}
}
