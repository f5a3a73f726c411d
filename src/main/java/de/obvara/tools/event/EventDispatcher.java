package de.obvara.tools.event;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a source object and hands each triggered event to those registered for
 * its type or for {@link EventType#ALWAYS}, in the order they were added.
 * <p>
 * The same listener registered twice for one type is kept once. Listeners may be added or removed
 * while an event is delivered; the change counts from the next event. A listener's runtime
 * exception ends the delivery and reaches the trigger.
 */
public class EventDispatcher implements INotificationSupport, INotificationListener<Event> {

	private static class Registration {

		private final EventType<?> type;

		private final INotificationListener<?> listener;

		Registration(EventType<?> type, INotificationListener<?> listener) {
			this.type = type;
			this.listener = listener;
		}

		boolean is(EventType<?> otherType, INotificationListener<?> otherListener) {
			return type == otherType && listener == otherListener;
		}
	}

	private final Object source;

	private final List<Registration> registrations = new CopyOnWriteArrayList<>();

	public EventDispatcher(Object source) {
		this.source = source;
	}

	@Override
	public synchronized <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		if (listener == null) {
			return;
		}
		for (Registration registration : registrations) {
			if (registration.is(type, listener)) {
				return;
			}
		}
		registrations.add(new Registration(type, listener));
	}

	public synchronized void clear() {
		registrations.clear();
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Trigger <code>event</code>, so a dispatcher can forward the events of another source.
	 */
	@Override
	public void handleEvent(Event event) {
		triggerEvent(event);
	}

	public boolean isEmpty() {
		return registrations.isEmpty();
	}

	@Override
	public synchronized <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		for (Iterator<Registration> it = registrations.iterator(); it.hasNext();) {
			Registration registration = it.next();
			if (registration.is(type, listener)) {
				registrations.remove(registration);
				return;
			}
		}
	}

	/**
	 * The number of registrations.
	 */
	public int size() {
		return registrations.size();
	}

	/**
	 * Trigger an {@link AttributeChangedEvent} of the source.
	 */
	public void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(source, attribute, oldValue, newValue));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void triggerEvent(Event event) {
		EventType<?> type = event.getEventType();
		for (Registration registration : registrations) {
			if (registration.type == type || registration.type == EventType.ALWAYS) {
				((INotificationListener) registration.listener).handleEvent(event);
			}
		}
	}

}
