package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * The selection of an {@link AbstractListComposite} changed.
 */
public class SelectEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<SelectEvent> ID = new EventType<>(SelectEvent.class.getName());

	private final transient Object selectedElementData;

	public SelectEvent(AbstractListComposite source, Object selectedElementData) {
		super(source);
		this.selectedElementData = selectedElementData;
	}

	@Override
	public EventType<SelectEvent> getEventType() {
		return ID;
	}

	/**
	 * The data of the selected entry, null when nothing is selected.
	 */
	public Object getSelectedElementData() {
		return selectedElementData;
	}
}
