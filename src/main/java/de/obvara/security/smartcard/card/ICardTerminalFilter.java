package de.obvara.security.smartcard.card;

/**
 * Decides which card terminals are used.
 */
public interface ICardTerminalFilter {

	public boolean accept(ICardTerminal cardTerminal);

}
