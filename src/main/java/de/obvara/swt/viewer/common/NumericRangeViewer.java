package de.obvara.swt.viewer.common;

import java.io.IOException;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;

/**
 * A text field for a number or number range (as {@link NumberParser} reads it, e.g. "3" or
 * "1-5"); text that does not parse leaves the value as it was and makes the viewer invalid.
 */
public class NumericRangeViewer extends Viewer<NumberWrapper> {

	private Text text;

	public NumericRangeViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		NumberWrapper parsed = parse(text.getText());
		if (parsed != null) {
			basicSetValue(parsed);
		}
	}

	@Override
	protected void basicUpdateView() {
		NumberWrapper value = basicGetValue();
		text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		text = new Text(parent, style);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (isUpdating()) {
					return;
				}
				NumberWrapper oldValue = basicGetValue();
				basicUpdateModel();
				fireValueChanged(oldValue, basicGetValue());
			}
		});
		return text;
	}

	@Override
	public NumberWrapper getValue() {
		updateModel();
		return super.getValue();
	}

	@Override
	public boolean isValid() {
		return parse(text.getText()) != null;
	}

	protected NumberWrapper parse(String string) {
		try {
			return NumberParser.parseInteger(string.trim());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
