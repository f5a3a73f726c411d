/*
 * Base for card commands that builds request APDUs from the subclass instruction byte with class
 * byte 00, and checks response status words.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.util.logging.Logger;

public abstract class AbstractCmd implements ICommand {

	public static final Logger Log = PACKAGE.Log;

	/**
	 * Throws a CardStatusCodeException unless the status is 90 00; commands that accept other
	 * status words override it.
	 */
	public void checkResponse(int sw1, int sw2) throws CardApplicationException {
		// Both bytes must match, so a status such as 90 01 or 61 10 still throws, carrying sw1 and
		// sw2 for callers to inspect.
		if (sw1 != 0x90 || sw2 != 0x00) {
			throw new CardStatusCodeException(sw1, sw2);
		}
	}

	@Override
	public RequestAPDU create(int p1, int p2, byte[] data) {
		return new RequestAPDU(getCla(), getIns(), p1, p2, data);
	}

	@Override
	public int getCla() {
		return 0x00;
	}

}
