package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * An entry of an {@link AbstractListComposite} was opened (double click or Return).
 */
public class OpenEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<OpenEvent> ID = new EventType<>(OpenEvent.class.getName());

	private final transient Object openedElementData;

	public OpenEvent(AbstractListComposite source, Object openedElementData) {
		super(source);
		this.openedElementData = openedElementData;
	}

	@Override
	public EventType<OpenEvent> getEventType() {
		return ID;
	}

	public Object getOpenedElementData() {
		return openedElementData;
	}

	/**
	 * The data of the opened entry.
	 */
	public Object getSelectedElementData() {
		return openedElementData;
	}
}
