/*
 * Signals the source has stopped, carrying only the source; it is matched through its ID constant,
 * compared by identity in EventDispatcher.
 */
package de.obvara.tools.event;

/**
 * The source has stopped.
 */
public class StoppedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<StoppedEvent> ID = new EventType<>(StoppedEvent.class.getName());

	public StoppedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<StoppedEvent> getEventType() {
		return ID;
	}

}
