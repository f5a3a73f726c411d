/*
 * Carries the old and the new value of a viewer change, with the viewer as the event source.
 */
package de.obvara.swt.viewer.common;

import java.util.EventObject;

/**
 * The value of a {@link Viewer} changed.
 */
public class ValueChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object oldValue;

	private final Object newValue;

	public ValueChangedEvent(Viewer<?> source, Object oldValue, Object newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Viewer<?> getViewer() {
		// The cast holds because the constructor only accepts a Viewer as the source.
		return (Viewer<?>) getSource();
	}
}
