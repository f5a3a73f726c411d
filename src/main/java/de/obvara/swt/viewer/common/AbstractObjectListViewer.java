package de.obvara.swt.viewer.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.swt.SWTTools;

/**
 * Edits the elements an object holds: the value is the owner, the rows are the elements the relation
 * provider gives for it. Buttons add (a new element from {@link #elementCreate()}, edited before it
 * is inserted), edit, copy, delete and move the selected element. The extra constructor datum is the
 * number of rows the table shows.
 */
public abstract class AbstractObjectListViewer<T> extends Viewer<T> {

	private TableViewer tableViewer;

	private IRelationHandler relationProvider;

	private Button btnAdd;

	private Button btnEdit;

	private Button btnCopy;

	private Button btnDelete;

	private Button btnUp;

	private Button btnDown;

	private int visibleRows = 10;

	protected AbstractObjectListViewer(Composite parent, int style, Object... initData) {
		super(parent, style, initData);
	}

	/**
	 * A column showing the element's text.
	 */
	public TableViewerColumn addColumn(String header, int width, int style) {
		return addColumn(header, width, style, new ColumnLabelProvider() {
			public String getText(Object element) {
				return element == null ? "" : element.toString(); //$NON-NLS-1$
			}
		});
	}

	protected TableViewerColumn addColumn(String header, int width, int style, ColumnLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, style);
		column.getColumn().setText(header);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
		return column;
	}

	/**
	 * A column showing a property of the element (read by its getter, e.g. "name" by getName()).
	 */
	public TableViewerColumn addColumnText(String header, final String property, int width, int style) {
		return addColumn(header, width, style, new ColumnLabelProvider() {
			public String getText(Object element) {
				Object value = readProperty(element, property);
				return value == null ? "" : value.toString(); //$NON-NLS-1$
			}
		});
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		tableViewer = new TableViewer(panel, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(isHeaderVisible());
		table.setLinesVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = table.getItemHeight() * visibleRows;
		table.setLayoutData(tableData);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addSelectionChangedListener(event -> updateEnablement());
		tableViewer.addDoubleClickListener(event -> elementEdit());
		Composite buttons = new Composite(panel, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout buttonsLayout = new GridLayout(1, true);
		SWTTools.configureLayout(buttonsLayout, false);
		buttons.setLayout(buttonsLayout);
		btnAdd = createButton(buttons, "AbstractObjectListViewer.Add", this::elementAdd); //$NON-NLS-1$
		btnEdit = createButton(buttons, "AbstractObjectListViewer.Edit", this::elementEdit); //$NON-NLS-1$
		btnCopy = createButton(buttons, "AbstractObjectListViewer.Copy", this::elementCopy); //$NON-NLS-1$
		btnDelete = createButton(buttons, "AbstractObjectListViewer.Delete", this::elementDelete); //$NON-NLS-1$
		btnUp = createButton(buttons, "AbstractObjectListViewer.Up", this::elementUp); //$NON-NLS-1$
		btnDown = createButton(buttons, "AbstractObjectListViewer.Down", this::elementDown); //$NON-NLS-1$
		init();
		return panel;
	}

	protected Button createButton(Composite parent, String key, final Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(PACKAGE.Messages.getString(key));
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return button;
	}

	@Override
	protected void basicUpdateView() {
		Object[] elements = getElements();
		tableViewer.setInput(elements == null ? new Object[0] : elements);
	}

	/**
	 * Creates an element and lets the user edit it; the edited element is added.
	 */
	protected void elementAdd() {
		Object element = elementCreate();
		if (element == null) {
			return;
		}
		element = elementEdit(element, true);
		if (element != null) {
			elementAdd(element);
		}
	}

	/**
	 * Inserts the element into the owner and selects it.
	 */
	@SuppressWarnings("unchecked")
	protected void elementAdd(Object element) {
		if (basicGetValue() == null) {
			return;
		}
		if (relationProvider != null) {
			relationProvider.insert(basicGetValue(), element);
		} else if (basicGetValue() instanceof Collection) {
			((Collection<Object>) basicGetValue()).add(element);
		} else {
			return;
		}
		onValueChange(basicGetValue());
		setSingleSelection(element);
	}

	protected void elementCopy() {
		Object selection = getSingleSelection();
		if (selection == null) {
			return;
		}
		Object copy = elementCreateCopy(selection);
		if (copy != null) {
			copy = elementEdit(copy, true);
			if (copy != null) {
				elementAdd(copy);
			}
		}
	}

	/**
	 * A new element, or null when elements cannot be created.
	 */
	protected Object elementCreate() {
		return null;
	}

	/**
	 * A copy of the element, or null when elements cannot be copied.
	 */
	protected Object elementCreateCopy(Object element) {
		return null;
	}

	/**
	 * Removes the selected element: from the owner if it is a collection, else through the relation
	 * provider's remove(owner, element) when it has one.
	 */
	protected void elementDelete() {
		Object selection = getSingleSelection();
		Object owner = basicGetValue();
		if (selection == null || owner == null) {
			return;
		}
		if (owner instanceof Collection) {
			((Collection<?>) owner).remove(selection);
		} else if (relationProvider != null) {
			try {
				Method remove = relationProvider.getClass().getMethod("remove", Object.class, Object.class); //$NON-NLS-1$
				remove.invoke(relationProvider, owner, selection);
			} catch (ReflectiveOperationException e) {
				return;
			}
		}
		onValueChange(owner);
	}

	/**
	 * Moves the selected element down; not supported by default.
	 */
	protected void elementDown() {
	}

	protected void elementEdit() {
		Object selection = getSingleSelection();
		if (selection != null && elementEdit(selection, false) != null) {
			onValueChange(basicGetValue());
			setSingleSelection(selection);
		}
	}

	/**
	 * Lets the user edit the element; returns it, or null when a new element is discarded.
	 */
	protected Object elementEdit(Object element, boolean isNew) {
		return element;
	}

	/**
	 * Moves the selected element up; not supported by default.
	 */
	protected void elementUp() {
	}

	public Button getBtnAdd() {
		return btnAdd;
	}

	/**
	 * The elements of the owner, or null.
	 */
	protected Object[] getElements() {
		Object owner = basicGetValue();
		if (owner == null) {
			return null;
		}
		if (relationProvider != null) {
			return relationProvider.get(owner);
		}
		if (owner instanceof Collection) {
			return ((Collection<?>) owner).toArray();
		}
		return null;
	}

	public IRelationHandler getRelationProvider() {
		return relationProvider;
	}

	public Object getSingleSelection() {
		return ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Hook to add the columns and the relation provider once the table exists.
	 */
	protected void init() {
	}

	@Override
	protected void initMemberVariables(Object... initData) {
		super.initMemberVariables(initData);
		if (initData.length > 0 && initData[0] instanceof Integer) {
			visibleRows = (Integer) initData[0];
		}
	}

	protected boolean isHeaderVisible() {
		return true;
	}

	/**
	 * The owner's elements changed: the table is shown anew and the change announced.
	 */
	protected void onValueChange(Object owner) {
		updateView();
		fireValueChanged(owner, owner);
	}

	static protected Object readProperty(Object element, String property) {
		if (element == null) {
			return null;
		}
		String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (String prefix : new String[] { "get", "is" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				return element.getClass().getMethod(prefix + suffix).invoke(element);
			} catch (ReflectiveOperationException e) {
				// next prefix
			}
		}
		return null;
	}

	public void setRelationProvider(IRelationHandler relationProvider) {
		this.relationProvider = relationProvider;
		updateView();
	}

	public void setSingleSelection(Object element) {
		tableViewer.setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element), true);
		updateEnablement();
	}

	@Override
	protected void updateEnablement() {
		if (tableViewer == null || btnAdd == null) {
			return;
		}
		boolean enabled = isEnabled();
		boolean selected = getSingleSelection() != null;
		tableViewer.getTable().setEnabled(enabled);
		btnAdd.setEnabled(enabled && basicGetValue() != null);
		btnEdit.setEnabled(enabled && selected);
		btnCopy.setEnabled(enabled && selected);
		btnDelete.setEnabled(enabled && selected);
		btnUp.setEnabled(enabled && selected);
		btnDown.setEnabled(enabled && selected);
	}

	/**
	 * The elements shown, in table order.
	 */
	protected List<Object> getShownElements() {
		List<Object> result = new ArrayList<Object>();
		Object[] elements = getElements();
		if (elements != null) {
			for (Object element : elements) {
				result.add(element);
			}
		}
		return result;
	}
}
