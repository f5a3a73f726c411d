package de.obvara.security.smartcard.card;

/**
 * The card was removed or the terminal is gone.
 */
public class CardUnavailable extends CardException {

	private static final long serialVersionUID = 1L;

	public CardUnavailable(String message) {
		super(message);
	}

}
