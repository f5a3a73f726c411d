/*
 * Signals that no card was present for PACE; checkReturnValue throws it for code 0xF0100002, with
 * text from the package bundle.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.tools.message.MessageBundle;

public class PaceNoCardException extends CardException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public PaceNoCardException() {
	}

	@Override
	public String getMessage() {
		return Msg.getString("PaceNoCardException.message"); //$NON-NLS-1$
	}

}
