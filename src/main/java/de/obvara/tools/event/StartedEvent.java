/*
 * Signals the source has started, carrying only the source; getEventType always returns the one ID
 * listeners register for.
 */
package de.obvara.tools.event;

/**
 * The source has started.
 */
public class StartedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<StartedEvent> ID = new EventType<>(StartedEvent.class.getName());

	public StartedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<StartedEvent> getEventType() {
		return ID;
	}

}
