package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;

/**
 * A function of a card terminal (PIN pad, PACE, state), used over a card connection.
 */
public interface ICardTerminalApplication {

	public ICardConnection getCardConnection();

	public ICardTerminal getCardTerminal();

	public ICardTerminalProduct getCardTerminalProduct();

}
