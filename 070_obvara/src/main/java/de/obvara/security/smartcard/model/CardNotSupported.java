/*
 * Signals that no card product matched a card; getMessage returns the package message bundle's
 * text, not the constructor string.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.tools.message.MessageBundle;

public class CardNotSupported extends CardException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CardNotSupported() {
		super("Card not supported");
	}

	@Override
	public String getMessage() {
		return Msg.getString("CardNotSupported.message");
	}

}
