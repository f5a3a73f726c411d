/*
 * Signals successful completion of the source's work, carrying its result for listeners.
 */
package de.obvara.tools.event;

/**
 * The work of the source ended with a result.
 */
public class OkEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<OkEvent> ID = new EventType<>(OkEvent.class.getName());

	/**
	 * Transient, so a deserialized copy holds null as its result, as it does for the source.
	 */
	private final transient Object result;

	public OkEvent(Object source, Object result) {
		super(source);
		this.result = result;
	}

	@Override
	public EventType<OkEvent> getEventType() {
		return ID;
	}

	public Object getResult() {
		return result;
	}

}
