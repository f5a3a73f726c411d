package de.obvara.swing.viewer.common;

import java.awt.Component;

/**
 * Shows a value of type T in a Swing component. The component is created on first use
 * ({@link #getControl()}); a value set earlier is kept and shown then. Setting a value updates the
 * view ({@link #basicUpdateView()}).
 */
public abstract class Viewer<T> {

	private final int style;

	private Component control;

	private T value;

	protected Viewer(int style) {
		this.style = style;
	}

	protected T basicGetValue() {
		return value;
	}

	protected void basicSetValue(T value) {
		this.value = value;
	}

	/**
	 * Shows the value; called on every new value, also before the component exists.
	 */
	protected void basicUpdateView() {
	}

	protected abstract Component createControl(int style);

	/**
	 * The component, created on the first call.
	 */
	public Component getControl() {
		if (control == null) {
			control = createControl(style);
		}
		return control;
	}

	protected int getStyle() {
		return style;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		basicSetValue(value);
		updateView();
	}

	public void updateView() {
		basicUpdateView();
	}
}
