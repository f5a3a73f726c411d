/*
 * Exception for a card that a card application does not support; the constructor passes a fixed
 * English text, while getMessage returns the localized text from the package message bundle.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * The card is not supported by a card application.
 * 
 */
public class CardApplicationCardNotSupported extends
		CardApplicationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CardApplicationCardNotSupported() {
		super("Card not supported");
	}

	@Override
	public String getMessage() {
		return Msg.getString("CardNotSupported.message"); //$NON-NLS-1$
	}

}
