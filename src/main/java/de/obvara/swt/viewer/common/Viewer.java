package de.obvara.swt.viewer.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows and edits a value of type T in an SWT control. The construction runs
 * {@link #initMemberVariables(Object...)} with the extra constructor data, creates the control
 * ({@link #createControl(Composite, int)}) and shows the {@link #defaultValue()}.
 * {@link #updateModel()} takes the control's state into the value, {@link #updateView()} shows the
 * value; a change made by the user is announced to the {@link IValueChangedListener}s by
 * {@link #fireValueChanged(Object, Object)}.
 */
public abstract class Viewer<T> {

	private final Control control;

	private T value;

	private boolean enabled = true;

	private boolean updating;

	private final List<IValueChangedListener> listeners = new ArrayList<IValueChangedListener>();

	public Viewer(Composite parent, int style) {
		this(parent, style, new Object[0]);
	}

	protected Viewer(Composite parent, int style, Object... initData) {
		initMemberVariables(initData);
		control = createControl(parent, style);
		value = defaultValue();
		updateView();
	}

	public void addValueChangedListener(IValueChangedListener listener) {
		listeners.add(listener);
	}

	protected T basicGetValue() {
		return value;
	}

	protected void basicSetValue(T value) {
		this.value = value;
	}

	/**
	 * Takes the control's state into the value.
	 */
	protected void basicUpdateModel() {
	}

	/**
	 * Shows the value in the control.
	 */
	protected void basicUpdateView() {
	}

	protected abstract Control createControl(Composite parent, int style);

	/**
	 * The value shown before any is set; null by default.
	 */
	protected T defaultValue() {
		return null;
	}

	/**
	 * Tells the listeners that the user changed the value; not while the view is being updated.
	 */
	protected void fireValueChanged(Object oldValue, Object newValue) {
		if (updating) {
			return;
		}
		ValueChangedEvent event = new ValueChangedEvent(this, oldValue, newValue);
		for (IValueChangedListener listener : new ArrayList<IValueChangedListener>(listeners)) {
			listener.valueChanged(event);
		}
	}

	public Control getControl() {
		return control;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Takes the constructor's extra data before the control is created.
	 */
	protected void initMemberVariables(Object... initData) {
	}

	/**
	 * Viewers that take extra data call this at the end of their constructor; the constructor has
	 * already set the viewer up (data, control, view), so nothing is left to do.
	 */
	protected void init() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * True while the view is being updated from the value.
	 */
	protected boolean isUpdating() {
		return updating;
	}

	/**
	 * True when the control holds an acceptable value.
	 */
	public boolean isValid() {
		return true;
	}

	public void removeValueChangedListener(IValueChangedListener listener) {
		listeners.remove(listener);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	public void setFocus() {
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	public void setValue(T value) {
		this.value = value;
		updateView();
	}

	public void setVisible(boolean visible) {
		if (control != null && !control.isDisposed()) {
			control.setVisible(visible);
		}
	}

	/**
	 * Shows the enablement in the control.
	 */
	protected void updateEnablement() {
		if (control != null && !control.isDisposed()) {
			control.setEnabled(enabled);
		}
	}

	public void updateModel() {
		if (control == null || control.isDisposed()) {
			return;
		}
		basicUpdateModel();
	}

	public void updateView() {
		if (control == null || control.isDisposed()) {
			return;
		}
		updating = true;
		try {
			basicUpdateView();
			updateEnablement();
		} finally {
			updating = false;
		}
	}
}
