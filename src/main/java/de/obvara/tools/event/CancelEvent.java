/*
 * Signals canceled work of the source, carrying only the source; dispatchers match its single ID
 * constant by identity.
 */
package de.obvara.tools.event;

/**
 * The work of the source was canceled.
 */
public class CancelEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<CancelEvent> ID = new EventType<>(CancelEvent.class.getName());

	public CancelEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<CancelEvent> getEventType() {
		return ID;
	}

}
