package de.obvara.security.device.pool.smartcard;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A pool fed by the {@link SmartcardPoolMonitor} with the cards that come in.
 */
public interface ISmartcardPool {

	/**
	 * True if the pool wants this card.
	 * 
	 * @throws AcceptException
	 *             with the reason why the pool does not take it
	 */
	public boolean accept(ICard card) throws AcceptException;

	/**
	 * Opens the card's application on this connection and adds it to the pool.
	 * 
	 * @throws AcceptException
	 *             with the reason why the pool does not take it
	 */
	public boolean accept(ICardConnection connection) throws AcceptException;

	/**
	 * Drops the pool members that are no longer valid.
	 */
	public void housekeeping();
}
