/*
 * Binds an SWT check button to a Boolean value. basicUpdateView paints the value into the button
 * and basicUpdateModel reads the button back. onSelected runs on each click: in a nullable viewer
 * it first adjusts the checked and grayed flags, then it reports the old and new value to the
 * listeners.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box for a Boolean. A nullable viewer has a third, grayed state for null (no choice).
 */
public class BooleanViewer extends Viewer<Boolean> {

	private Button button;

	private boolean nullable;

	public BooleanViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		// The grayed flag stands for null only in a nullable viewer; otherwise only the checked
		// flag counts.
		if (nullable && button.getGrayed()) {
			basicSetValue(null);
		} else {
			basicSetValue(Boolean.valueOf(button.getSelection()));
		}
	}

	@Override
	protected void basicUpdateView() {
		Boolean value = basicGetValue();
		// Null shows as checked and grayed; a non-nullable viewer sends null to the else branch,
		// which shows it unchecked.
		if (value == null && nullable) {
			button.setGrayed(true);
			button.setSelection(true);
		} else {
			button.setGrayed(false);
			button.setSelection(value != null && value.booleanValue());
		}
	}

	/**
	 * The value; null counts as false.
	 */
	public boolean booleanValue() {
		Boolean value = getValue();
		return value != null && value.booleanValue();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		button = new Button(parent, style | SWT.CHECK);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onSelected();
			}
		});
		return button;
	}

	@Override
	protected Boolean defaultValue() {
		return nullable ? null : Boolean.FALSE;
	}

	@Override
	public Boolean getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * A click moves unchecked to checked; a nullable box then goes checked to null to unchecked.
	 */
	protected void onSelected() {
		Boolean oldValue = basicGetValue();
		if (nullable) {
			// The button has already toggled its checked flag by the time this runs. Grayed (null)
			// toggles to unchecked, so it becomes plain unchecked (FALSE). Checked toggles to
			// unchecked, so it becomes grayed (null). Unchecked toggles to checked and stays so
			// (TRUE).
			if (button.getGrayed()) {
				button.setGrayed(false);
				button.setSelection(false);
			} else if (!button.getSelection()) {
				button.setGrayed(true);
				button.setSelection(true);
			}
		}
		// The model is read only after the flags are settled, so listeners get the value of the
		// final state.
		basicUpdateModel();
		fireValueChanged(oldValue, basicGetValue());
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setText(String text) {
		button.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setValue(boolean value) {
		setValue(Boolean.valueOf(value));
	}
}
