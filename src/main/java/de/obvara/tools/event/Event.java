package de.obvara.tools.event;

import java.io.Serializable;

/**
 * Something that happened to a source object, delivered by an {@link EventDispatcher} to the
 * listeners registered for its {@link EventType}.
 * <p>
 * A listener may veto an event; the code that triggered it reads {@link #isVetoed()} afterwards.
 */
public abstract class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient Object source;

	private boolean vetoed;

	protected Event(Object source) {
		this.source = source;
	}

	/**
	 * The type listeners are registered for.
	 */
	public abstract EventType<?> getEventType();

	public Object getSource() {
		return source;
	}

	public boolean isVetoed() {
		return vetoed;
	}

	/**
	 * Object to what this event announces; the trigger decides what a veto means.
	 */
	public void veto() {
		vetoed = true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " from '" + source + "'";
	}

}
