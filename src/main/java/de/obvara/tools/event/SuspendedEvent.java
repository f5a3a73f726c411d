/*
 * Signals suspension of the source, carrying only the source; its ID differs from ResumedEvent's,
 * so listeners register for each separately.
 */
package de.obvara.tools.event;

/**
 * The source was suspended.
 */
public class SuspendedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<SuspendedEvent> ID = new EventType<>(SuspendedEvent.class.getName());

	public SuspendedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<SuspendedEvent> getEventType() {
		return ID;
	}

}
