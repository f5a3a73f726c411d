package com.rentatix.claptz.common.ui.swt;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.rentatix.claptz.common.ui.IComponent;

/**
 * An SWT control as a claptz component.
 */
public class SWTComponent implements IComponent {

	private final Control control;

	public SWTComponent(Control control) {
		this.control = control;
	}

	public Control getControl() {
		return control;
	}

	public Object getImpl() {
		return control;
	}

	/**
	 * The shell the control is in.
	 */
	public Shell getShell() {
		return control.getShell();
	}
}
