/*
 * Raised by PaceApplication.checkReturnValue when a reader error in the 0xF0xx class carries
 * status bytes 0x69 0x82; its message is a fixed English text.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;

public class PaceSecurityStatusNotSatisfiedException extends CardException {
	public PaceSecurityStatusNotSatisfiedException() {
	}

	// status word 0x6982 (ISO7816-4)
	@Override
	public String getMessage() {
		return "Security status not satisfied - "
				+ "The terminal is not authorized to perform the protocol "
				+ "(e.g. the password is blocked, deactivated, or suspended).";
	}

}
