/*
 * Event signalling activation of the source.
 */
package de.obvara.tools.event;

/**
 * The source was activated.
 */
public class ActivatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<ActivatedEvent> ID = new EventType<>(ActivatedEvent.class.getName());

	public ActivatedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<ActivatedEvent> getEventType() {
		// Returns the constant ID, since EventDispatcher compares types with == rather than
		// equals.
		return ID;
	}

}
