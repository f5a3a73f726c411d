/*
 * Shows the records kept by a MemoryLogHandler in a four-column table (time, level icon, logger
 * name, message), below a small tool bar with clear, preferences and level controls. The handler
 * is looked up lazily in MemoryLogRegistry by the control's id, and setId or setHandler swaps it.
 * While a handler is attached, the control listens for its AttributeChangedEvent notifications and
 * moves onto the UI thread. There it either appends the new record or reloads the whole list. The
 * level combo mirrors the handler's level and writes a new choice back to it, and disposing the
 * control detaches the listener.
 */
package de.obvara.swt.log;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.enumeration.common.EnumLogLevel;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.logging.MemoryLogHandler;
import de.obvara.tools.logging.MemoryLogRegistry;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class MemoryLogControl extends Composite {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Category column: shows the record's logger name; each row element is a LogRecord supplied by
	 * tableContentProvider.
	 */
	private CellLabelProvider colLabelProviderCategory = new CellLabelProvider() {
		@Override
		public void update(ViewerCell cell) {
			LogRecord record = (LogRecord) cell.getElement();
			cell.setText(record.getLoggerName());
		}
	};

	private CellLabelProvider colLabelProviderLevel = new CellLabelProvider() {

		@Override
		public void update(ViewerCell cell) {
			LogRecord record = (LogRecord) cell.getElement();
			Image image = null;
			// Levels are compared by identity, so only the standard SEVERE, WARNING and INFO
			// constants get their own icons; CONFIG, FINE, FINER, FINEST, ALL and any custom level
			// fall through to the fine icon.
			if (record.getLevel() == Level.SEVERE) {
				image = SWTTools.getImage("icons/log_control_level_severe", getClass(), null,
						EnumIconSize.SMALL, getDisplay(), true);
			} else if (record.getLevel() == Level.WARNING) {
				image = SWTTools.getImage("icons/log_control_level_warning", getClass(), null,
						EnumIconSize.SMALL, getDisplay(), true);
			} else if (record.getLevel() == Level.INFO) {
				image = SWTTools.getImage("icons/log_control_level_info", getClass(), null,
						EnumIconSize.SMALL, getDisplay(), true);
			} else {
				image = SWTTools.getImage("icons/log_control_level_fine", getClass(), null,
						EnumIconSize.SMALL, getDisplay(), true);
			}
			cell.setImage(image);
		}
	};

	private CellLabelProvider colLabelProviderMessage = new CellLabelProvider() {
		@Override
		public void update(ViewerCell cell) {
			LogRecord record = (LogRecord) cell.getElement();
			cell.setText(record.getMessage());
		}
	};

	private CellLabelProvider colLabelProviderTime = new CellLabelProvider() {
		@Override
		public void update(ViewerCell cell) {
			LogRecord record = (LogRecord) cell.getElement();
			// getMillis is boxed to a Long, which the date format accepts as epoch milliseconds;
			// with the pattern in timeFormat, a record at 14:03:07.456 shows as 14:03:07:456.
			cell.setText(timeFormat.format(record.getMillis()));
		}
	};

	private Map<String, TableViewerColumn> columns = new HashMap<String, TableViewerColumn>();
	private Table cTable;
	private MemoryLogHandler handler;
	private String id;
	/**
	 * The table is not assumed to be touched from the notifying thread, so each event goes to
	 * onChange through asyncExec on the UI thread; the cast relies on this listener being
	 * registered only under AttributeChangedEvent.ID in setHandler.
	 */
	private INotificationListener listenChange = new INotificationListener() {

		public void handleEvent(final Event event) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					onChange((AttributeChangedEvent) event);
				}
			});
		}
	};
	private IStructuredContentProvider tableContentProvider = new IStructuredContentProvider() {

		public void dispose() {
		}

		// The viewer's input is the handler passed to setInput, so the rows are exactly the array
		// its getLogRecords returns.
		public Object[] getElements(Object inputElement) {
			return ((MemoryLogHandler) inputElement).getLogRecords();
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	};
	/**
	 * SS prints at least two digits of the millisecond field, so 7 ms shows as 07 and 456 ms as
	 * 456.
	 */
	private Format timeFormat = new SimpleDateFormat("HH:mm:ss:SS");
	private ComboViewer viewerLogLevel;
	private TableViewer vTable;

	public MemoryLogControl(Composite parent, int style) {
		super(parent, style);
		init();
	}

	protected MemoryLogHandler createHandler() {
		return MemoryLogRegistry.get().lookup(getId());
	}

	/**
	 * On screen the columns run time, level, category, message. The map keys are fixed names that
	 * do not depend on the localized header texts. The level column has a blank header and is 20
	 * pixels wide because it shows only an icon.
	 */
	protected void createTableColumns() {
		TableViewerColumn column = new TableViewerColumn(vTable, SWT.LEFT);
		column.getColumn().setText(Msg.getString("MemoryLogControl.column.time.label")); //$NON-NLS-1$
		column.getColumn().setWidth(100);
		column.setLabelProvider(colLabelProviderTime);
		columns.put("Time", column); //$NON-NLS-1$
		column = new TableViewerColumn(vTable, SWT.LEFT);
		column.getColumn().setText(" "); //$NON-NLS-1$
		column.getColumn().setWidth(20);
		column.setLabelProvider(colLabelProviderLevel);
		columns.put("Level", column); //$NON-NLS-1$
		column = new TableViewerColumn(vTable, SWT.LEFT);
		column.getColumn().setText(Msg.getString("MemoryLogControl.column.category.label")); //$NON-NLS-1$
		column.getColumn().setWidth(150);
		column.setLabelProvider(colLabelProviderCategory);
		columns.put("Category", column); //$NON-NLS-1$
		column = new TableViewerColumn(vTable, SWT.LEFT);
		column.getColumn().setText(Msg.getString("MemoryLogControl.column.message.label")); //$NON-NLS-1$
		column.getColumn().setWidth(400);
		column.setLabelProvider(colLabelProviderMessage);
		columns.put("Message", column); //$NON-NLS-1$
	}

	/**
	 * Resolves the handler through createHandler on first use; if that yields null, the field
	 * stays null and the next call looks it up again.
	 */
	public MemoryLogHandler getHandler() {
		if (handler == null) {
			setHandler(createHandler());
		}
		return handler;
	}

	public String getId() {
		return id;
	}

	private void init() {
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		// The tool bar takes the full width but only its preferred height, leaving the remaining
		// grid space to the table below it.
		Composite toolBar = new Composite(this, SWT.NONE);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.fill = true;
		rowLayout.center = true;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 3;
		toolBar.setLayout(rowLayout);
		Button bClear = new Button(toolBar, SWT.PUSH);
		bClear.setImage(SWTTools.getImage("icons/log_control_clear", getClass(), null,
				EnumIconSize.SMALL, getDisplay(), true));
		bClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onClearSelected();
			}
		});

		Button bPreferences = new Button(toolBar, SWT.PUSH);
		bPreferences.setImage(SWTTools.getImage("icons/log_control_preferences", getClass(), null,
				EnumIconSize.SMALL, getDisplay(), true));
		bPreferences.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onPreferencesSelected();
			}
		});

		viewerLogLevel = new ComboViewer(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
		viewerLogLevel.setContentProvider(new EnumerationContentProvider());
		viewerLogLevel.setLabelProvider(new EnumerationLabelProvider());
		// The combo lists the EnumLogLevel items through the generic enumeration providers; its
		// selection is set from the handler in setHandler.
		viewerLogLevel.setInput(EnumLogLevel.META);
		viewerLogLevel.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				onLogLevelSelected();
			}
		});
		vTable = new TableViewer(this, SWT.H_SCROLL | SWT.V_SCROLL);
		cTable = vTable.getTable();
		vTable.setContentProvider(tableContentProvider);
		cTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cTable.setHeaderVisible(true);
		cTable.setLinesVisible(true);
		createTableColumns();
		// On dispose, setHandler(null) removes listenChange from the handler, so no further
		// updates are queued for this control.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	protected void onChange(AttributeChangedEvent event) {
		// A runnable queued by listenChange can still run after the control is disposed, so this
		// guard keeps it from touching a dead table.
		if (vTable == null || isDisposed()) {
			return;
		}
		// A non-null new value is a single record: it is appended and scrolled into view without a
		// reload. A null new value makes the table re-read every record from the handler.
		if ((event.getNewValue() != null)) {
			vTable.add(event.getNewValue());
			vTable.reveal(event.getNewValue());
		} else {
			vTable.setInput(getHandler());
		}
	}

	protected void onClearSelected() {
		getHandler().clear();
	}

	protected void onDispose() {
		setHandler(null);
	}

	/**
	 * UNDEFINED has no level of its own, so choosing it opens the handler to every record with
	 * Level.ALL.
	 */
	protected void onLogLevelSelected() {
		IStructuredSelection selection = (IStructuredSelection) viewerLogLevel.getSelection();
		EnumLogLevel item = (EnumLogLevel) selection.getFirstElement();
		if (item != EnumLogLevel.UNDEFINED) {
			getHandler().setLevel(item.getLevel());
		} else {
			getHandler().setLevel(Level.ALL);
		}
	}

	protected void onPreferencesSelected() {
		MemoryLogPreferencesDialog dlg = new MemoryLogPreferencesDialog(this.getShell());
		dlg.open();
	}

	/**
	 * The old handler loses the listener first, so it cannot keep feeding this control. The field
	 * is assigned before the combo selection is set because setSelection fires onLogLevelSelected.
	 * That callback calls getHandler and writes the selected item's level back to this new
	 * handler. A level name with no matching item selects the META default instead.
	 */
	public void setHandler(MemoryLogHandler handler) {
		if (this.handler != null) {
			this.handler.removeNotificationListener(AttributeChangedEvent.ID, listenChange);
		}
		this.handler = handler;
		if (this.handler != null) {
			EnumLogLevel item = (EnumLogLevel) EnumLogLevel.META.getItemOrDefault(getHandler()
					.getLevel().getName());
			viewerLogLevel.setSelection(new StructuredSelection(item));
			this.handler.addNotificationListener(AttributeChangedEvent.ID, listenChange);
		}
	}

	public void setId(String id) {
		// A different id invalidates the handler resolved for the previous one.
		if (!Objects.equals(id, this.id)) {
			setHandler(null);
		}
		// The id is stored only after the old handler has been dropped, so the lazy lookup below
		// runs with the new id.
		this.id = id;
		if (vTable == null || isDisposed()) {
			return;
		}
		// Setting the input resolves the handler for the current id, which also registers the
		// listener, and then loads its present records.
		vTable.setInput(getHandler());
	}
}
