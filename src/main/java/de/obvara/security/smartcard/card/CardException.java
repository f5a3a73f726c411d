/*
 * Checked failure used for card and terminal communication errors.
 */
package de.obvara.security.smartcard.card;

/**
 * Communication with a card or card terminal failed.
 */
public class CardException extends Exception {

	private static final long serialVersionUID = 1L;

	public CardException() {
		super();
	}

	public CardException(String message) {
		super(message);
	}

	public CardException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardException(Throwable cause) {
		// Takes the cause's localized message as its own; a null cause gives a null message.
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
	}
}
