package de.obvara.security.smartcard.card;

/**
 * A connection to a card: commands are transmitted through it until it is closed.
 */
public interface ICardConnection {

	/**
	 * Close the connection; <code>disposition</code> tells what happens to the card (0 leave,
	 * 1 reset, 2 unpower, 3 eject; as in PC/SC).
	 */
	void close(int disposition) throws CardException;

	ICard getCard();

	ICardTerminal getCardTerminal();

	/**
	 * false once the connection is closed or the card was removed.
	 */
	boolean isValid();

	ResponseAPDU transmit(RequestAPDU request) throws CardException;
}
