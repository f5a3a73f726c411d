/*
 * Gives a list entry a selected flag and paints the whole entry, including all nested children, in
 * the list's selection or normal system colors.
 */
package de.obvara.swt.control.list;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite that shows one entry of an {@link AbstractListComposite}; a selected entry is drawn in
 * the selection colors.
 */
public abstract class AbstractListElement extends Composite {

	private boolean selected;

	public AbstractListElement(Composite parent, int style) {
		super(parent, style);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		applyColors(this, selected);
	}

	/**
	 * Recurses into every descendant so labels and nested composites match; AbstractListComposite
	 * also calls it for entry controls that are not AbstractListElement.
	 */
	static void applyColors(Control control, boolean selected) {
		control.setBackground(control.getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND));
		control.setForeground(control.getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyColors(child, selected);
			}
		}
	}
}
