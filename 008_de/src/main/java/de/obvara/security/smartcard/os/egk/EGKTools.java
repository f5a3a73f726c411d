/*
 * Static helper that queries a PIN's state on eGK cards: it selects the PIN's directory, then
 * sends one raw command and hands back the card's response as is.
 */
package de.obvara.security.smartcard.os.egk;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class EGKTools {

	public static ResponseAPDU getPinState(
			IFileSystemApplication fsApplication, ICardTransmitter transmitter,
			IPinInfo pinInfo) throws CardApplicationException {
		fsApplication.selectDf(pinInfo.getDirectory(), false);
		// VERIFY-style command (INS 0x20, class 0x80) with no data and P2 set to the PIN
		// reference; the caller must interpret the status word, since only transport failures are
		// turned into a CardApplicationException.
		RequestAPDU request = new RequestAPDU(0x80, 0x20, 0x00,
				pinInfo.getReference());
		try {
			return transmitter.transmit(request);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Not instantiable; the class only offers a static method.
	 */
	private EGKTools() {
	}

}
