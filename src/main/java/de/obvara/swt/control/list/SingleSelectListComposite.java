/*
 * Keeps at most one selection as an index into the entries, -1 for none; setSelected unmarks the
 * previous entry, marks the new one and announces the change.
 */
package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;

/**
 * A list in which at most one entry is selected.
 */
public class SingleSelectListComposite extends AbstractListComposite {

	private int selectedIndex = -1;

	public SingleSelectListComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void clearSelection() {
		selectedIndex = -1;
	}

	@Override
	public Object getSelection() {
		return selectedIndex < 0 ? null : getElementData(selectedIndex);
	}

	@Override
	protected void onElementClicked(int index, boolean toggle) {
		setSelected(index, true);
	}

	@Override
	protected void setSelected(int index, boolean selected) {
		// Reselecting the current entry returns early, so repeated clicks fire no SelectEvent.
		if (selected && index == selectedIndex) {
			return;
		}
		if (selectedIndex >= 0) {
			showSelected(selectedIndex, false);
		}
		// Deselecting any index clears the selection, even an index that was not selected.
		selectedIndex = selected ? index : -1;
		if (selected) {
			showSelected(index, true);
		}
		fireSelection();
	}
}
