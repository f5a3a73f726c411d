/*
 * Reports PACE protocol failures from PaceApplication, such as unknown return codes or reader
 * internal errors; each constructor passes message and cause to the superclass.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PaceProtocolException extends CardApplicationException {

	public PaceProtocolException() {
	}

	public PaceProtocolException(String message) {
		super(message);
	}

	public PaceProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaceProtocolException(Throwable cause) {
		super(cause);
	}
}
