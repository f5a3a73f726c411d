/*
 * Binds an SWT text field to an Integer. The modify listener parses each edit into the value and
 * notifies the listeners. Text that does not parse keeps the last good value, and isValid reports
 * whether the current text parses.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for an Integer; text that is no number leaves the value as it was and makes the
 * viewer invalid.
 */
public class IntegerViewer extends Viewer<Integer> {

	private Text text;

	public IntegerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		// Only a successful parse replaces the value: with a value of 7, typing "12a" keeps 7.
		Integer parsed = parse(text.getText());
		if (parsed != null) {
			basicSetValue(parsed);
		}
	}

	@Override
	protected void basicUpdateView() {
		Integer value = basicGetValue();
		text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		text = new Text(parent, style);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// setText in basicUpdateView also fires this listener; while updating it is
				// skipped.
				if (isUpdating()) {
					return;
				}
				Integer oldValue = basicGetValue();
				basicUpdateModel();
				fireValueChanged(oldValue, basicGetValue());
			}
		});
		return text;
	}

	@Override
	protected Integer defaultValue() {
		// The field therefore starts out showing "0".
		return Integer.valueOf(0);
	}

	@Override
	public Integer getValue() {
		updateModel();
		return super.getValue();
	}

	/**
	 * The value; null counts as 0.
	 */
	public int intValue() {
		Integer value = getValue();
		return value == null ? 0 : value.intValue();
	}

	@Override
	public boolean isValid() {
		return parse(text.getText()) != null;
	}

	protected Integer parse(String string) {
		try {
			// Trimming accepts " 42 " as 42; empty or blank text throws and gives null.
			return Integer.valueOf(string.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(int value) {
		setValue(Integer.valueOf(value));
	}
}
