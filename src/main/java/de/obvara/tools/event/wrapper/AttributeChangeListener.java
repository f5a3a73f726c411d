package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;

import java.util.Objects;

/**
 * A listener for the changes of one attribute: it passes on the {@link AttributeChangedEvent}s of
 * that attribute, and those without attribute (anything may have changed), to
 * {@link #handleAttributeChange(AttributeChangedEvent)}.
 */
public abstract class AttributeChangeListener implements INotificationListener<AttributeChangedEvent> {

	private final Object attribute;

	protected AttributeChangeListener(Object attribute) {
		this.attribute = attribute;
	}

	public abstract void handleAttributeChange(AttributeChangedEvent event);

	@Override
	public void handleEvent(AttributeChangedEvent event) {
		if (event.getAttribute() == null || Objects.equals(attribute, event.getAttribute())) {
			handleAttributeChange(event);
		}
	}

}
