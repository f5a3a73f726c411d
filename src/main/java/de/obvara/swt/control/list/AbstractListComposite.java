package de.obvara.swt.control.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.INotificationListener;

/**
 * A vertical list of entries, each shown by a control from the {@link IListElementFactory}; entries
 * are selected by clicking and opened by double click or Return. Selection changes are announced as
 * {@link SelectEvent}, opening as {@link OpenEvent}. Without entries the empty list message is
 * shown.
 */
public abstract class AbstractListComposite extends Composite {

	private IListElementFactory listElementFactory;

	private Comparator comparator;

	private String emptyListMessage = ""; //$NON-NLS-1$

	private final List<Object> listData = new ArrayList<Object>();

	private final List<Control> elements = new ArrayList<Control>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public AbstractListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 1;
		setLayout(layout);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	public void addOpenListener(INotificationListener listener) {
		dispatcher.addNotificationListener(OpenEvent.ID, listener);
	}

	public void addSelectionListener(INotificationListener listener) {
		dispatcher.addNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * The index of the entry shown by the control or one of its children, -1 if none.
	 */
	protected int indexOf(Control control) {
		while (control != null && control != this) {
			int index = elements.indexOf(control);
			if (index >= 0) {
				return index;
			}
			control = control.getParent();
		}
		return -1;
	}

	/**
	 * The data of the entries, in the order shown.
	 */
	public List<Object> getListData() {
		return Collections.unmodifiableList(listData);
	}

	protected List<Control> getElements() {
		return elements;
	}

	protected Object getElementData(int index) {
		return listData.get(index);
	}

	/**
	 * The selection: the data of the selected entry (null if none), or for a list with several
	 * selected entries the list of their data.
	 */
	public abstract Object getSelection();

	protected void hookElement(Control control) {
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int index = indexOf((Control) e.widget);
				if (index >= 0) {
					onElementClicked(index, (e.stateMask & SWT.MOD1) != 0);
					setFocus();
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
				int index = indexOf((Control) e.widget);
				if (index >= 0) {
					fireOpen(listData.get(index));
				}
			}
		});
		control.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					int index = indexOf((Control) e.widget);
					if (index >= 0) {
						fireOpen(listData.get(index));
					}
				}
			}
		});
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				hookElement(child);
			}
		}
	}

	protected void fireOpen(Object data) {
		dispatcher.triggerEvent(new OpenEvent(this, data));
	}

	protected void fireSelection() {
		dispatcher.triggerEvent(new SelectEvent(this, getSelection()));
	}

	/**
	 * A click on the entry; toggle is true with the modifier key held.
	 */
	protected abstract void onElementClicked(int index, boolean toggle);

	public void removeOpenListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(OpenEvent.ID, listener);
	}

	public void removeSelectionListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * Selects the first entry, if any.
	 */
	public void selectFirst() {
		if (!elements.isEmpty()) {
			setSelected(0, true);
		}
	}

	/**
	 * Selects the entry whose data equals the object; nothing changes if there is none.
	 */
	public void selectObject(Object object) {
		int index = listData.indexOf(object);
		if (index >= 0) {
			setSelected(index, true);
		}
	}

	/**
	 * Sorts the entries of the next {@link #setListData(Collection)}.
	 */
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage == null ? "" : emptyListMessage; //$NON-NLS-1$
	}

	public void setListElementFactory(IListElementFactory listElementFactory) {
		this.listElementFactory = listElementFactory;
	}

	/**
	 * Shows the entries (sorted by the comparator, if one is set); the selection is cleared.
	 */
	@SuppressWarnings("unchecked")
	public void setListData(Collection<?> data) {
		for (Control child : getChildren()) {
			child.dispose();
		}
		elements.clear();
		listData.clear();
		List<Object> sorted = new ArrayList<Object>(data);
		if (comparator != null) {
			Collections.sort(sorted, comparator);
		}
		for (Object item : sorted) {
			Control control = listElementFactory == null ? null : listElementFactory.createControl(this, item);
			if (control == null) {
				continue;
			}
			control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			if (control instanceof AbstractListElement) {
				((AbstractListElement) control).setSelected(false);
			}
			hookElement(control);
			elements.add(control);
			listData.add(item);
		}
		if (elements.isEmpty()) {
			Label label = new Label(this, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			label.setBackground(getBackground());
			label.setText(emptyListMessage);
		}
		clearSelection();
		layout(true, true);
	}

	protected abstract void clearSelection();

	/**
	 * Marks the entry selected or not and announces the new selection.
	 */
	protected abstract void setSelected(int index, boolean selected);

	protected void showSelected(int index, boolean selected) {
		Control control = elements.get(index);
		if (control instanceof AbstractListElement) {
			((AbstractListElement) control).setSelected(selected);
		} else {
			AbstractListElement.applyColors(control, selected);
		}
	}
}
