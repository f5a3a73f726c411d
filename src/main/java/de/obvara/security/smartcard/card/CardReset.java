package de.obvara.security.smartcard.card;

/**
 * The card was reset (by another program or the terminal); the state of the connection is
 * lost.
 */
public class CardReset extends CardException {

	private static final long serialVersionUID = 1L;

	public CardReset(String message) {
		super(message);
	}

}
