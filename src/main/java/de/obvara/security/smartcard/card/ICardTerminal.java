package de.obvara.security.smartcard.card;

import de.obvara.tools.event.INotificationSupport;

/**
 * A card terminal (reader). Besides the card it may hold attributes and resources that are
 * released when the terminal goes away. Listeners hear a {@link CardEvent} when a card is
 * inserted or removed.
 */
public interface ICardTerminal extends INotificationSupport {

	/**
	 * Run <code>finalizer</code> when the secondary resources are freed.
	 */
	void addSecondaryResourceFinalizer(Runnable finalizer);

	/**
	 * A connection to the terminal itself (for control commands), with or without a card.
	 */
	ICardConnection connectDirect() throws CardException;

	/**
	 * Release the resources registered with {@link #addSecondaryResourceFinalizer(Runnable)}.
	 */
	void freeSecondaryResources();

	Object getAttribute(Object key);

	/**
	 * The card in the terminal, null when there is none.
	 */
	ICard getCard();

	ICardSystem getCardSystem();

	String getName();

	EnumCardState getState();

	boolean isDisposed();

	Object setAttribute(Object key, Object value);

}
