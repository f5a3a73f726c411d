package de.obvara.swt.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The JFace input dialog with an optional password field and, when set multiline, a text area (for
 * values with line breaks).
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

	private final boolean password;

	private boolean multiline;

	public InputDialog(Shell parentShell, String title, String message, IInputValidator validator, String initialValue,
			boolean password) {
		super(parentShell, title, message, initialValue, validator);
		this.password = password;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		if (multiline) {
			GridData data = (GridData) getText().getLayoutData();
			data.heightHint = getText().getLineHeight() * 6;
			data.verticalAlignment = SWT.FILL;
			data.grabExcessVerticalSpace = true;
		}
		return area;
	}

	@Override
	protected int getInputTextStyle() {
		int style = SWT.SINGLE | SWT.BORDER;
		if (multiline) {
			style = SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL;
		}
		if (password) {
			style |= SWT.PASSWORD;
		}
		return style;
	}

	public boolean isMultiline() {
		return multiline;
	}

	/**
	 * A text area instead of a single line; set before the dialog opens.
	 */
	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	@Override
	protected Text getText() {
		return super.getText();
	}
}
