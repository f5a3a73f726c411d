package de.obvara.swt.viewer.xml;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Colours a part of a styled label in one of the system colours (an SWT.COLOR_* constant).
 */
public class XMLStyler extends StyledString.Styler {

	private final int systemColor;

	public XMLStyler(int systemColor) {
		this.systemColor = systemColor;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.foreground = Display.getDefault().getSystemColor(systemColor);
	}
}
