/*
 * Opens a modal window that lists the loggers the global LogManager still holds, sorted by name,
 * each with its own level beside it. open builds the shell and lets createControl and
 * createTableColumns set up the table. It then feeds the LogManager in as input and runs its own
 * event loop until the window closes, so the caller blocks for that time. Editing the level column
 * opens a combo of EnumLogLevel items, preselected with the logger's level.
 */
package de.obvara.swt.log;

import de.obvara.tools.enumeration.common.EnumLogLevel;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MemoryLogPreferencesDialog extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private CellLabelProvider colLabelProviderLevel = new CellLabelProvider() {

		@Override
		public void update(ViewerCell cell) {
			Logger record = (Logger) cell.getElement();
			// A logger without a level of its own inherits from its parent, and its cell gets no
			// text, so the inherited level is not shown. A level name with no matching item shows
			// the label of the META default.
			if (record.getLevel() != null) {
				String level = record.getLevel().getName();
				EnumLogLevel enumLogLevel = (EnumLogLevel) EnumLogLevel.META.getItemOrDefault(level);
				cell.setText(enumLogLevel.getLabel());
			}
		}
	};
	private CellLabelProvider colLabelProviderName = new CellLabelProvider() {
		@Override
		public void update(ViewerCell cell) {
			Logger record = (Logger) cell.getElement();
			cell.setText(record.getName());
		}
	};
	private Table cTableLogger;
	private IStructuredContentProvider tableLoggerContentProvider = new IStructuredContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			LogManager manager = (LogManager) inputElement;
			List<Logger> list = new ArrayList<Logger>();
			Enumeration<String> names = manager.getLoggerNames();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				Logger logger = manager.getLogger(name);
				// the logger may already have been garbage collected
				if (logger != null) {
					list.add(logger);
				}
			}
			// String.compareTo orders by character code, so names sort case-sensitively: Zeta
			// comes before alpha, and com.b comes before com.b.x, which comes before org.
			Collections.sort(list, new Comparator<Logger>() {
				@Override
				public int compare(Logger o1, Logger o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			return list.toArray();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};
	private TableViewer vTableLogger;

	public MemoryLogPreferencesDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * The title is taken from the message bundle; the window's modality is fixed later in open,
	 * not by this style.
	 */
	public MemoryLogPreferencesDialog(Shell parent, int style) {
		super(parent, style);
		setText(Msg.getString("MemoryLogPreferencesDialog.title")); //$NON-NLS-1$
	}

	protected void createControl(Composite parent) {
		vTableLogger = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		cTableLogger = vTableLogger.getTable();
		vTableLogger.setContentProvider(tableLoggerContentProvider);
		cTableLogger.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cTableLogger.setHeaderVisible(true);
		cTableLogger.setLinesVisible(true);
		createTableColumns();
	}

	protected void createTableColumns() {
		TableViewerColumn column = new TableViewerColumn(vTableLogger, SWT.LEFT);
		column.getColumn().setText(Msg.getString("MemoryLogPreferencesDialog.column.name.label")); //$NON-NLS-1$
		column.getColumn().setWidth(100);
		column.setLabelProvider(colLabelProviderName);
		column = new TableViewerColumn(vTableLogger, SWT.LEFT);
		column.getColumn().setText(" "); //$NON-NLS-1$
		column.getColumn().setWidth(100);
		column.setLabelProvider(colLabelProviderLevel);
		column.setEditingSupport(new EditingSupport(vTableLogger) {
			@Override
			protected boolean canEdit(Object element) {
				// Every row is editable, and a fresh combo editor with the enumeration items as
				// choices is built for each edit.
				return true;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor(cTableLogger);
				editor.setContenProvider(new EnumerationContentProvider());
				editor.setLabelProvider(new EnumerationLabelProvider());
				editor.setInput(EnumLogLevel.META);
				return editor;
			}

			@Override
			protected Object getValue(Object element) {
				// A logger with no level of its own starts the editor on the META default item
				// rather than on the level it inherits.
				Logger logger = (Logger) element;
				EnumLogLevel logLevel = (EnumLogLevel) EnumLogLevel.META.getDefault();
				if (logger.getLevel() != null) {
					logLevel = (EnumLogLevel) EnumLogLevel.META.getItemOrDefault(logger.getLevel()
							.getName());
				}
				return logLevel;
			}

			@Override
			protected void setValue(Object element, Object value) {
			}
		});
	}

	public void open() {
		Shell parent = getParent();
		// DIALOG_TRIM gives a title bar and close box, and APPLICATION_MODAL blocks input to the
		// application's other windows while this one is open.
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(1, false));
		createControl(shell);
		// The input is set only after the columns exist, so the first fill already uses their
		// label providers.
		vTableLogger.setInput(LogManager.getLogManager());
		shell.setSize(600, 400);
		shell.open();
		Display display = parent.getDisplay();
		// Nested event loop: it dispatches pending events, sleeps when none are left, and returns
		// once the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
