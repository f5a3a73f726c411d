package de.obvara.tools.event;

/**
 * An object that notifies listeners of its events.
 */
public interface INotificationSupport {

	/**
	 * Register <code>listener</code> for events of <code>type</code> ({@link EventType#ALWAYS}
	 * for all).
	 */
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener);

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener);

}
