/*
 * Keeps the raw PACE return code of an input-data error (class 0xD0xx) and shows it in lower-case
 * hex.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;

public class PaceInputDataException extends CardException {

	private final int code;

	public PaceInputDataException(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		return "PACE error in input data, 0x"
				+ Integer.toHexString(code);
	}
}
