package de.obvara.security.smartcard.card;

import java.util.List;

/**
 * The card terminals known to the system.
 */
public interface ICardSystem {

	/**
	 * The terminal named <code>name</code>, null if there is none.
	 */
	ICardTerminal getCardTerminal(String name);

	List<ICardTerminal> getCardTerminals();

}
