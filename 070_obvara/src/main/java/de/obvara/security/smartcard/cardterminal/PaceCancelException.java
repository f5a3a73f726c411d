/*
 * Signals that PACE channel setup was cancelled; checkReturnValue throws it for code 0xF0200001,
 * with text from the package bundle.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.tools.message.MessageBundle;

public class PaceCancelException extends CardException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public PaceCancelException() {
	}

	@Override
	public String getMessage() {
		return Msg.getString("PaceCancelException.message"); //$NON-NLS-1$
	}
}
