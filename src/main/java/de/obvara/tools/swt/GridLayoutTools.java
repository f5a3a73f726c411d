package de.obvara.tools.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;

/**
 * Helpers for grid layouts.
 */
public class GridLayoutTools {

	/**
	 * Lets the control fill its cell horizontally and take the extra width.
	 */
	static public void applyHorizontalFill(Control control) {
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * See {@link SWTTools#configureLayout(GridLayout, boolean)}.
	 */
	static public void configureLayout(GridLayout layout, boolean margins) {
		SWTTools.configureLayout(layout, margins);
	}

	private GridLayoutTools() {
	}
}
