/*
 * CardException whose message is looked up in the package message bundle under a fixed key, so it
 * is localized rather than built from fields.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.tools.message.MessageBundle;

public class PaceNotAvailableException extends CardException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public PaceNotAvailableException() {
	}

	@Override
	public String getMessage() {
		return Msg.getString("PaceNotAvailableException.message"); //$NON-NLS-1$
	}
}
