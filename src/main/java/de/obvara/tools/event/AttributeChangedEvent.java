package de.obvara.tools.event;

/**
 * An attribute of the source changed from an old to a new value. A <code>null</code> attribute
 * means that anything may have changed.
 */
public class AttributeChangedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<AttributeChangedEvent> ID = new EventType<>(
			AttributeChangedEvent.class.getName());

	private final transient Object attribute;

	private final transient Object oldValue;

	private final transient Object newValue;

	public AttributeChangedEvent(Object source, Object attribute, Object oldValue,
			Object newValue) {
		super(source);
		this.attribute = attribute;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getAttribute() {
		return attribute;
	}

	@Override
	public EventType<AttributeChangedEvent> getEventType() {
		return ID;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	@Override
	public String toString() {
		return super.toString() + " changed '" + attribute + "'";
	}

}
