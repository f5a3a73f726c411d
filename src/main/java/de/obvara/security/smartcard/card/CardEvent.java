/*
 * Reports that a card was inserted into or removed from the terminal that is its source, and is
 * dispatched under the type ID.
 */
package de.obvara.security.smartcard.card;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * A card was inserted into or removed from a card terminal (the source).
 */
public class CardEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<CardEvent> ID = new EventType<>(CardEvent.class.getName());

	/**
	 * Transient: the card is not serialized, so getCard returns null after deserialization.
	 */
	private final transient ICard card;

	private final boolean inserted;

	public CardEvent(ICardTerminal source, ICard card, boolean inserted) {
		super(source);
		this.card = card;
		this.inserted = inserted;
	}

	public ICard getCard() {
		return card;
	}

	@Override
	public EventType<CardEvent> getEventType() {
		return ID;
	}

	public boolean isInserted() {
		return inserted;
	}

}
