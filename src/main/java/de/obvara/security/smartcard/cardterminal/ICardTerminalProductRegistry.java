package de.obvara.security.smartcard.cardterminal;

import java.util.List;

/**
 * The card terminal products (reader types) known to the program.
 */
public interface ICardTerminalProductRegistry {

	public List<ICardTerminalProduct> getCardTerminalProducts();

}
