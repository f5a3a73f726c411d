package de.obvara.security.smartcard.card;

import java.util.concurrent.Future;

/**
 * A connection to a card: commands are transmitted through it until it is closed.
 */
public interface ICardConnection {

	/**
	 * Start an exclusive transaction on the card; the future completes once it is granted.
	 * 
	 * @param timeout
	 *            unused hint (null for the default)
	 */
	Future<ICardConnection> beginTransaction(Object timeout);

	/**
	 * Close the connection; <code>disposition</code> tells what happens to the card (0 leave,
	 * 1 reset, 2 unpower, 3 eject; as in PC/SC).
	 */
	void close(int disposition) throws CardException;

	/**
	 * Send a control command to the terminal (PC/SC SCardControl) with the control code as the
	 * terminal expects it; at most <code>maxOut</code> bytes are returned.
	 */
	byte[] control(int controlCode, byte[] in, int offset, int length, int maxOut)
			throws CardException;

	/**
	 * As {@link #control(int, byte[], int, int, int)}, with a function number that is mapped
	 * to the platform control code (SCARD_CTL_CODE).
	 */
	byte[] controlMapped(int function, byte[] in, int offset, int length, int maxOut)
			throws CardException;

	/**
	 * End the transaction begun by {@link #beginTransaction(Object)}.
	 */
	void endTransaction() throws CardException;

	Object getAttribute(Object key);

	ICard getCard();

	ICardTerminal getCardTerminal();

	boolean isTransactionActive();

	/**
	 * false once the connection is closed or the card was removed.
	 */
	boolean isValid();

	Object setAttribute(Object key, Object value);

	ResponseAPDU transmit(RequestAPDU request) throws CardException;

}
