/*
 * Binds an SWT text field to a String. Each edit by the user is copied into the value and reported
 * to the listeners, while setValue and setText show the value without notifying them.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a String; an empty field is the empty string.
 */
public class TextViewer extends Viewer<String> {

	private Text text;

	public TextViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		// The field's text is taken as is, so an empty field stores "" rather than null.
		basicSetValue(text.getText());
	}

	@Override
	protected void basicUpdateView() {
		String value = basicGetValue();
		// Null shows as an empty field. After setValue(null), getValue reads the field back and
		// returns "".
		text.setText(value == null ? "" : value); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		text = new Text(parent, style);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// setText in basicUpdateView also fires this listener; while updating it is
				// skipped, so programmatic changes raise no event.
				if (isUpdating()) {
					return;
				}
				String oldValue = basicGetValue();
				basicUpdateModel();
				fireValueChanged(oldValue, basicGetValue());
			}
		});
		return text;
	}

	public String getText() {
		return text.getText();
	}

	@Override
	public String getValue() {
		updateModel();
		return super.getValue();
	}

	/**
	 * The value; null counts as the empty string.
	 */
	public String stringValue() {
		String value = getValue();
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * Goes through setValue, so unlike typing it does not notify listeners.
	 */
	public void setText(String value) {
		setValue(value);
	}
}
