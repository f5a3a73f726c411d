package de.obvara.tools.event;

/**
 * The kind of an {@link Event}. Types are compared by identity: each event class holds its type in
 * a constant <code>ID</code>.
 *
 * @param <T> the event class of this type
 */
public class EventType<T extends Event> {

	/**
	 * A listener registered for this type receives every event.
	 */
	public static final EventType<Event> ALWAYS = new EventType<>("always");

	private final String name;

	public EventType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
