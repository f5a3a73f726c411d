package de.obvara.security.smartcard.card;

/**
 * Decides which cards are used.
 */
public interface ICardFilter {

	public boolean accept(ICard card);

}
