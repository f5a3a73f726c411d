/*
 * Binds a read-only JFace combo to one item of an enumeration. setEnumMeta supplies the items
 * through the enumeration content and label providers, and basicUpdateView selects the current
 * value. The selection listener reads the combo back into the value and tells the listeners about
 * each choice the user makes.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;

/**
 * A read-only combo to choose an item of an enumeration ({@link #setEnumMeta(EnumMeta)}).
 */
public class EnumViewer<E extends EnumItem> extends Viewer<E> {

	private ComboViewer comboViewer;

	public EnumViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	public EnumViewer(Composite parent, int style) {
		super(parent, style);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void basicUpdateModel() {
		// An empty selection has no first element, so a combo with nothing chosen stores null.
		Object selected = ((IStructuredSelection) comboViewer.getSelection()).getFirstElement();
		basicSetValue((E) selected);
	}

	@Override
	protected void basicUpdateView() {
		E value = basicGetValue();
		comboViewer.setSelection(value == null ? StructuredSelection.EMPTY : new StructuredSelection(value));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// READ_ONLY keeps typed text out, so the user can only pick one of the offered items.
		Combo combo = new Combo(parent, style | SWT.READ_ONLY);
		comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(new EnumerationContentProvider());
		comboViewer.setLabelProvider(new EnumerationLabelProvider());
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The selection that basicUpdateView sets also reaches this listener. While
				// updating it is ignored, so a programmatic change neither reads back nor fires a
				// value-changed event.
				if (isUpdating()) {
					return;
				}
				E oldValue = basicGetValue();
				basicUpdateModel();
				fireValueChanged(oldValue, basicGetValue());
			}
		});
		return combo;
	}

	public Combo getCombo() {
		return comboViewer.getCombo();
	}

	public E getEnumItem() {
		return getValue();
	}

	@Override
	public E getValue() {
		// The combo is read first, so the result matches what is selected now.
		updateModel();
		return super.getValue();
	}

	/**
	 * Offers the items of the enumeration.
	 */
	public void setEnumMeta(EnumMeta<?> meta) {
		// New input replaces the offered items; updateView then selects the current value among
		// them.
		comboViewer.setInput(meta);
		updateView();
	}

	public void setEnumItem(E item) {
		setValue(item);
	}
}
