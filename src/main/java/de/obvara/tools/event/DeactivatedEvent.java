/*
 * Signals deactivation of the source, the counterpart of ActivatedEvent; it carries only the
 * source, and its ID is matched by identity.
 */
package de.obvara.tools.event;

/**
 * The source was deactivated.
 */
public class DeactivatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<DeactivatedEvent> ID = new EventType<>(DeactivatedEvent.class.getName());

	public DeactivatedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<DeactivatedEvent> getEventType() {
		return ID;
	}

}
