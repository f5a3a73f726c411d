/*
 * Reports PIN states on signtrust g2 cards using Starcos 3.2 helpers. The transport PIN check
 * comes first; only when it fails is the retry counter read.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.Starcos32Tools;

/**
 * PIN state application for signtrust g2 cards.
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfo) throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfo);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {

		ICardProduct cp = getCardProduct();
		ICardConnection cc = getCardConnection();

		// This check lies outside the try block, so any CardApplicationException it raises goes to
		// the caller instead of producing an unknown state.
		if (Starcos32Tools.isTransportPinActive(cp, cc, pinInfo)) {
			return new PinStateTransport();
		}

		try {
			// Zero retries left means the PIN is locked; any other count, such as 3, gives an
			// active state carrying that count.
			int retries = Starcos32Tools.getKFPC(cp, cc, pinInfo);
			if (retries == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(retries);
			}
		} catch (Exception ee) {
			return new PinStateUnknown();
		}

	}
}
