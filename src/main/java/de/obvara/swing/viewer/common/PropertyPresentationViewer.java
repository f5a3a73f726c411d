/*
 * Shows the viewer's current property group as a scrollable two-column table. The table model
 * reads each label and text from that group whenever the table asks, so basicUpdateView only has
 * to tell the table to read again.
 */
package de.obvara.swing.viewer.common;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * Shows a group of labelled properties as a two-column table (label, text).
 */
public class PropertyPresentationViewer extends Viewer<PropertyPresentationGroup> {

	/**
	 * The model keeps no rows of its own: every call asks getValue(), so the table always shows
	 * the group that is currently set.
	 */
	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? PACKAGE.Messages.getString("PropertyPresentationViewer.Property") //$NON-NLS-1$
					: PACKAGE.Messages.getString("PropertyPresentationViewer.Value"); //$NON-NLS-1$
		}

		public int getRowCount() {
			PropertyPresentationGroup group = getValue();
			// Without a group the table has zero rows, so Swing never calls getValueAt for it.
			return group == null ? 0 : group.getProperties().size();
		}

		public Object getValueAt(int row, int column) {
			PropertyPresentationGroup.Property property = getValue().getProperties().get(row);
			return column == 0 ? property.getLabel() : property.getText();
		}
	};

	public PropertyPresentationViewer(int style) {
		super(style);
	}

	@Override
	protected void basicUpdateView() {
		model.fireTableDataChanged();
	}

	@Override
	protected Component createControl(int style) {
		JTable table = new JTable(model);
		table.setFillsViewportHeight(true);
		return new JScrollPane(table);
	}
}
