/*
 * Shows the extensions of an IX509ExtensionSupport value in a four-column table (OID, name,
 * critical flag, text value), with a wrapping text area below that shows the full value of the
 * selected row. basicSetValue caches the extension array, and basicUpdateView tells the table
 * model to read that cached array again, so a new value appears only after an update. Names and
 * values come from the handler that X509ExtensionRegistry finds for each OID; an extension without
 * a handler shows "-" as its name and "???" as its value.
 */
package de.obvara.security.extension.awt;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.IX509ExtensionSupport;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.swing.viewer.common.Viewer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.security.cert.X509Extension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Visual presentation for an {@link IX509ExtensionSupport} object.
 * 
 */
public class ExtensionViewer extends Viewer<IX509ExtensionSupport> {

	private JTable cTable;
	/**
	 * Set by basicSetValue from the current value; null gives a table with no rows.
	 */
	private IX509Extension[] extensions;
	private JTextArea cText;

	public ExtensionViewer(int style) {
		super(style);
	}

	@Override
	protected void basicSetValue(IX509ExtensionSupport value) {
		// The superclass stores the value first, then the extension array is taken from it once
		// and reused by the table model until the next set.
		super.basicSetValue(value);
		if (value != null) {
			extensions = value.getX509Extensions();
		} else {
			extensions = null;
		}
	}

	@Override
	protected void basicUpdateView() {
		// The table exists only after createControl has run, so an update before that does
		// nothing.
		if (cTable != null) {
			((AbstractTableModel) cTable.getModel()).fireTableDataChanged();
		}
	}

	@Override
	protected Component createControl(int style) {
		JPanel control = new JPanel();
		control.setLayout(new GridBagLayout());
		AbstractTableModel model = new AbstractTableModel() {

			@Override
			public int getColumnCount() {
				// Must match the indices handled in getColumnName and getValueAt; any other index
				// yields an empty string in both.
				return 4;
			}

			@Override
			public String getColumnName(int index) {
				if (index == 0) {
					return "OID";
				} else if (index == 1) {
					return "Name";
				} else if (index == 2) {
					return "Kritisch";
				} else if (index == 3) {
					return "Wert";
				}
				return "";
			}

			@Override
			public int getRowCount() {
				return extensions == null ? 0 : extensions.length;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				if (extensions == null) {
					return "";
				} else if (columnIndex == 0) {
					return getOid(extensions[rowIndex]);
				} else if (columnIndex == 1) {
					return getLabel(extensions[rowIndex]);
				} else if (columnIndex == 2) {
					return getCritical(extensions[rowIndex]);
				} else if (columnIndex == 3) {
					return getValue(extensions[rowIndex]);
				}
				return "";
			}
		};
		cTable = new JTable(model);
		JScrollPane tableScroller = new JScrollPane(cTable);
		// Both components are placed in column 0 with equal weights, so the text area sits below
		// the table and the two split extra space evenly.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		control.add(tableScroller, cons);
		cTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						int selectedRow = cTable.getSelectedRow();
						// nothing selected
						if (selectedRow < 0) {
							return;
						}
						// Uses the same text as the value column, so long values can be read in
						// full with line wrapping.
						String value = getValue(extensions[selectedRow]);
						cText.setText(value);
					}
				});
		cText = new JTextArea();
		cText.setLineWrap(true);
		JScrollPane textScroller = new JScrollPane(cText);
		textScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		control.add(textScroller, cons);

		return control;
	}

	protected Object getCritical(IX509Extension extension) {
		return extension.isCritical() ? "Ja" : "Nein";
	}

	protected Object getLabel(IX509Extension extension) {
		IX509ExtensionHandler extensionHandler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(extension.getOid());
		// Extensions whose OID has no registered handler are shown with "-" as their name.
		if (extensionHandler == null)
			return "-";
		return extensionHandler.getLabel();
	}

	protected Object getOid(IX509Extension extension) {
		return extension.getOid();
	}

	protected String getValue(IX509Extension extension) {
		IX509ExtensionHandler extensionHandler = X509ExtensionRegistry.get().lookupExtensionHandler(extension.getOid());
		// "???" marks both an OID with no handler and a handler that throws IOException.
		if (extensionHandler == null) {
			return "???";
		}
		String s = "";
		try {
			s = extensionHandler.getStringValue((X509Extension) getValue());
		} catch (IOException ex) {
			return "???";
		}
		// Handlers return null when they find nothing to decode; this shows such a value as an
		// empty cell.
		if (s == null) {
			s = "";
		}
		return s;
	}
}
