package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * A key event of a PIN pad during PIN entry ("keyPressed", "backspacePressed",
 * "allKeysCleared", "enterPressed", "cancelPressed", "finishedByTimeout").
 */
public class PinPadEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<PinPadEvent> ID = new EventType<>(PinPadEvent.class.getName());

	private final String key;

	public PinPadEvent(Object source, String key) {
		super(source);
		this.key = key;
	}

	@Override
	public EventType<PinPadEvent> getEventType() {
		return ID;
	}

	public String getKey() {
		return key;
	}

}
