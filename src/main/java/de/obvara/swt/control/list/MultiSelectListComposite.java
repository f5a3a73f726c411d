package de.obvara.swt.control.list;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;

/**
 * A list in which several entries can be selected: a click selects one, a click with the modifier
 * key adds or removes one.
 */
public class MultiSelectListComposite extends AbstractListComposite {

	private final TreeSet<Integer> selected = new TreeSet<Integer>();

	public MultiSelectListComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void clearSelection() {
		selected.clear();
	}

	/**
	 * The data of all selected entries, in list order (empty when none is selected).
	 */
	@Override
	public List<Object> getSelection() {
		List<Object> result = new ArrayList<Object>();
		for (Integer index : selected) {
			result.add(getElementData(index));
		}
		return result;
	}

	@Override
	protected void onElementClicked(int index, boolean toggle) {
		if (toggle) {
			setSelected(index, !selected.contains(index));
		} else {
			for (Integer other : new ArrayList<Integer>(selected)) {
				showSelected(other, false);
			}
			selected.clear();
			setSelected(index, true);
		}
	}

	@Override
	protected void setSelected(int index, boolean select) {
		if (select) {
			selected.add(index);
		} else {
			selected.remove(index);
		}
		showSelected(index, select);
		fireSelection();
	}
}
