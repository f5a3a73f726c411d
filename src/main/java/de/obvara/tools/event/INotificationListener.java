package de.obvara.tools.event;

/**
 * Receives events from an {@link INotificationSupport}.
 *
 * @param <T> the events received
 */
@FunctionalInterface
public interface INotificationListener<T extends Event> {

	public void handleEvent(T event);

}
