package de.obvara.security.app;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * {@link Event} signaling an {@link AuthenticationException}.
 */
public class AuthenticationExceptionEvent extends Event {
	/**
	 * Event identifier for this {@link Event} class
	 */
	public static final EventType<AuthenticationExceptionEvent> ID = new EventType<>(
			AuthenticationExceptionEvent.class.getName());

	/**
	 * This can be replaced through setException, so listeners may see a different exception than
	 * the one given to the constructor.
	 */
	private AuthenticationException exception;

	/**
	 * @param source
	 */
	public AuthenticationExceptionEvent(Object source,
			AuthenticationException exception) {
		super(source);
		this.exception = exception;
	}

	/**
	 * @return Returns the event type.
	 */
	public EventType<AuthenticationExceptionEvent> getEventType() {
		// Every instance reports the same shared type, so a listener registered for ID receives
		// all of these events.
		return ID;
	}

	/**
	 * @return the exception
	 */
	public AuthenticationException getException() {
		return exception;
	}

	/**
	 * @param exception
	 *            the exception to set
	 */
	public void setException(AuthenticationException exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("exception '");
		sb.append(exception);
		sb.append("' authenticating '");
		sb.append(getSource());
		sb.append("'");
		return sb.toString();
	}

}
