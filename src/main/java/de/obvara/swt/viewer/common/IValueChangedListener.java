package de.obvara.swt.viewer.common;

/**
 * Told when the value a {@link Viewer} shows was changed by the user.
 */
public interface IValueChangedListener {

	public void valueChanged(ValueChangedEvent event);
}
