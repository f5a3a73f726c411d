package de.obvara.tools.event;

/**
 * The source created an instance, for example a document; listeners may start watching it.
 */
public class CreatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<CreatedEvent> ID = new EventType<>(CreatedEvent.class.getName());

	private transient Object instance;

	public CreatedEvent(Object source) {
		super(source);
	}

	public CreatedEvent(Object source, Object instance) {
		super(source);
		this.instance = instance;
	}

	@Override
	public EventType<CreatedEvent> getEventType() {
		return ID;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

}
