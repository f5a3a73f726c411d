/*
 * Checks EventDispatcher. Listeners register per event type or under EventType.ALWAYS, a repeated
 * registration of one listener for one type counts once, and in this test the type's own listener
 * runs before the ALWAYS listener. A listener can veto an event and the caller then sees the veto
 * on the event. AttributeChangeListener filters attribute changes by name but also passes changes
 * whose name is null.
 */
package de.obvara.tools.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.event.wrapper.AttributeChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventDispatcherTest {

	@Test
	void eventsReachListenersOfTheirTypeAndOfAlways() {
		EventDispatcher dispatcher = new EventDispatcher(this);
		List<String> received = new ArrayList<>();
		INotificationListener<StartedEvent> started = e -> received.add("started");
		INotificationListener<Event> all = e -> received.add("all " + e.getEventType());
		dispatcher.addNotificationListener(StartedEvent.ID, started);
		// The second registration of the same listener for the same type adds nothing, so size is
		// 2: started and all.
		dispatcher.addNotificationListener(StartedEvent.ID, started);
		dispatcher.addNotificationListener(EventType.ALWAYS, all);
		assertEquals(2, dispatcher.size());

		// StoppedEvent has no specific listener, so only all sees it; each event reaches each
		// matching listener once.
		dispatcher.triggerEvent(new StartedEvent(this));
		dispatcher.triggerEvent(new StoppedEvent(this));
		assertEquals(List.of("started", "all " + StartedEvent.ID, "all " + StoppedEvent.ID), received);

		dispatcher.removeNotificationListener(StartedEvent.ID, started);
		dispatcher.removeNotificationListener(EventType.ALWAYS, all);
		assertTrue(dispatcher.isEmpty());
		// After both removals nothing is called, so the list stays at three entries.
		dispatcher.triggerEvent(new StartedEvent(this));
		assertEquals(3, received.size());
	}

	@Test
	void listenerVetoIsSeenByTrigger() {
		EventDispatcher dispatcher = new EventDispatcher(this);
		// Event::veto used as a listener vetoes every StopRequestedEvent it receives.
		dispatcher.addNotificationListener(StopRequestedEvent.ID, Event::veto);
		Event event = new StopRequestedEvent(this, null);
		dispatcher.triggerEvent(event);
		assertTrue(event.isVetoed());
	}

	@Test
	void attributeChangeListenerTakesItsAttributeAndAnyChange() {
		EventDispatcher dispatcher = new EventDispatcher(this);
		List<Object> values = new ArrayList<>();
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, new AttributeChangeListener("locator") {
			@Override
			public void handleAttributeChange(AttributeChangedEvent event) {
				values.add(event.getNewValue());
			}
		});
		// Only the "locator" change and the change with a null name reach the listener; "state" is
		// filtered out, giving [a, c].
		dispatcher.triggerChanged("locator", null, "a");
		dispatcher.triggerChanged("state", null, "b");
		dispatcher.triggerChanged(null, null, "c");
		assertEquals(List.of("a", "c"), values);
	}

}
