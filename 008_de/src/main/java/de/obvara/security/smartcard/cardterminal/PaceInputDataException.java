/*
 * Signals a PACE return code whose upper half is 0xD0xx; getMessage reports the whole code in
 * hexadecimal.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PaceInputDataException extends CardApplicationException {

	private final int code;

	public PaceInputDataException(int code) {
		super();
		this.code = code;
	}

	@Override
	public String getMessage() {
		return "PACE error in input data, 0x" + Integer.toHexString(code); //$NON-NLS-1$
	}

}
