package de.obvara.tools.event;

/**
 * The source was destroyed; listeners drop their references to it.
 */
public class DestroyedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<DestroyedEvent> ID = new EventType<>(DestroyedEvent.class.getName());

	public DestroyedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<DestroyedEvent> getEventType() {
		return ID;
	}

}
