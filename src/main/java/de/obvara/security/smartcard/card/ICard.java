package de.obvara.security.smartcard.card;

/**
 * A card in a terminal. Applications may keep information about the card as attributes.
 */
public interface ICard {

	/**
	 * The answer to reset of the card.
	 */
	ATR getAtr();

	Object getAttribute(Object key);

	ICardTerminal getCardTerminal();

	EnumCardState getState();

	Object setAttribute(Object key, Object value);

}
