/*
 * Signals the source resumed after suspension; it carries only the source, and listeners register
 * for its single ID constant.
 */
package de.obvara.tools.event;

/**
 * The source was resumed after a suspension.
 */
public class ResumedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<ResumedEvent> ID = new EventType<>(ResumedEvent.class.getName());

	public ResumedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<ResumedEvent> getEventType() {
		return ID;
	}

}
