/*
 * Signals that the source's work ended with an exception, which listeners read through
 * getException.
 */
package de.obvara.tools.event;

/**
 * The work of the source ended with an exception.
 */
public class FailedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<FailedEvent> ID = new EventType<>(FailedEvent.class.getName());

	/**
	 * Not transient, unlike the source, so the exception is serialized with the event.
	 */
	private final Throwable exception;

	public FailedEvent(Object source, Throwable exception) {
		super(source);
		this.exception = exception;
	}

	@Override
	public EventType<FailedEvent> getEventType() {
		return ID;
	}

	public Throwable getException() {
		return exception;
	}

}
