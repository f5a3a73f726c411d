package de.obvara.tools.event;

import java.util.Set;

/**
 * The source is asked to stop; a listener that objects calls {@link #veto()}.
 */
public class StopRequestedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<StopRequestedEvent> ID = new EventType<>(
			StopRequestedEvent.class.getName());

	private final transient Set<?> alreadyAsked;

	/**
	 * @param alreadyAsked the objects already asked in this round (may be <code>null</code>)
	 */
	public StopRequestedEvent(Object source, Set<?> alreadyAsked) {
		super(source);
		this.alreadyAsked = alreadyAsked;
	}

	public Set<?> getAlreadyAsked() {
		return alreadyAsked;
	}

	@Override
	public EventType<StopRequestedEvent> getEventType() {
		return ID;
	}

}
