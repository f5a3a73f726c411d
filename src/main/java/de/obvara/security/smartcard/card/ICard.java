package de.obvara.security.smartcard.card;

/**
 * A card in a terminal. Applications may keep information about the card as attributes.
 */
public interface ICard {

	Object getAttribute(Object key);

	ICardTerminal getCardTerminal();

	Object setAttribute(Object key, Object value);
}
