package de.obvara.swt.control.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * An adapter for a table that resizes the columns when the table is resized.
 * 
 * The sizes of the columns are handled as relative sizes. If no columns were
 * added explicitly, the relative sizes are calculated from the current column
 * widths when the columns are first needed.
 * 
 * When one of the columns is resized, its relative size is updated and the
 * last column takes up the remaining width.
 * 
 */
public class TableColumnsSizeAdapter extends ControlAdapter {

	/**
	 * A listener class for resize changes of a table column
	 */
	class ColumnResizeListener extends ControlAdapter {

		/**
		 * The relative size of the column (relative to the total width of the
		 * table).
		 */
		private double relativeSize;

		/**
		 * The instance of the column.
		 */
		private final TableColumn tableColumn;

		/**
		 * Create a new listener for the table column.
		 * 
		 * @param aTableColumn
		 *            The table column.
		 * @param aRelativeSize
		 *            The initial relative size of the column.
		 */
		public ColumnResizeListener(final TableColumn aTableColumn, final double aRelativeSize) {
			tableColumn = aTableColumn;
			relativeSize = aRelativeSize;
			// The listener registers itself on the column, so dragging the column updates its
			// share.
			tableColumn.addControlListener(this);
		}

		/**
		 * Adapt the size of the column based on the configuration data for the
		 * relative size. The data of this column will not be changed, only the
		 * size in the table column instance.
		 * 
		 * @param lastWidth
		 *            The last computed width of the table.
		 * @param newWidth
		 *            The new computed width of the table.
		 * 
		 * @return The computed new width in pixel of the column.
		 */
		public int adaptWith(final double lastWidth, final double newWidth) {
			// Sets the column to its share of the new width, never below the minimum. With
			// newWidth 500, a share of 0.25 gives 125, and a share of 0.04 gives 20, which is
			// raised to 30.
			double currentWidth = tableColumn.getWidth();
			double theNewWidth = newWidth * relativeSize;
			if (theNewWidth < getMinimumColumnSize()) {
				theNewWidth = getMinimumColumnSize();
			}
			int width = (int) Math.round(theNewWidth);
			// Skips setWidth when nothing changes, since a column width change fires this column's
			// own resize listener.
			if (currentWidth != theNewWidth) {
				tableColumn.setWidth(width);
			}
			return width;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.
		 * swt .events.ControlEvent)
		 */
		@Override
		public void controlResized(ControlEvent e) {
			// A user resize stores the column's new share, and then the last column absorbs
			// whatever the others leave. With 600 available and earlier columns at 200 and 250,
			// the last column gets 150, raised to the minimum if smaller.
			double currentWidth = getColumnsWidth();
			setRelativeSize(tableColumn.getWidth() / currentWidth);
			// Update the last column
			int sizeToBigColumns = 0;
			for (int i = 0; i < getColumnListeners().size() - 1; i++) {
				sizeToBigColumns += getColumnListeners().get(i).getWidth();
			}
			ColumnResizeListener lastColumn = getColumnListeners().get(getColumnListeners()
					.size() - 1);
			double newLastColumnSize = currentWidth - sizeToBigColumns;
			// Setting the last column's width fires that column's own listener, which takes the
			// else branch and records the share it ended up with.
			if (this != lastColumn) {
				lastColumn.setWidth((int) newLastColumnSize);
			} else {
				lastColumn.setRelativeSize(newLastColumnSize / currentWidth);
			}
		}

		/**
		 * @return the relativeSize
		 */
		public double getRelativeSize() {
			return relativeSize;
		}

		/**
		 * @return the tableColumn
		 */
		public TableColumn getTableColumn() {
			return tableColumn;
		}

		/**
		 * @return the width
		 */
		public int getWidth() {
			return tableColumn.getWidth();
		}

		/**
		 * @param aRelativeSize
		 *            the relativeSize to set
		 */
		public void setRelativeSize(double aRelativeSize) {
			this.relativeSize = aRelativeSize;
		}

		/**
		 * @param aWidth
		 *            the width to set
		 */
		public void setWidth(final int aWidth) {
			int width = aWidth;
			if (aWidth < getMinimumColumnSize()) {
				width = getMinimumColumnSize();
			}
			tableColumn.setWidth(width);
		}

	}

	/**
	 * The table to adapt.
	 */

	private final Table table;

	/**
	 * The list of column resize listeners. The sizes should be in the same
	 * order as the table columns.
	 */
	private final List<ColumnResizeListener> columns;

	/**
	 * The minimum size of a column.
	 */
	private int minimumColumnSize = 30;

	/**
	 * The last width of the table.
	 */
	private double lastWidth=0.0;

	/**
	 * Creates a new adapter for a given table.
	 * 
	 * @param aTable
	 *            the table to adapt.
	 */
	public TableColumnsSizeAdapter(Table aTable) {
		table = aTable;
		// Table resizes reach controlResized below.
		table.addControlListener(this);
		columns = new ArrayList<ColumnResizeListener>(5);
	}

	/**
	 * Add a new column to the group of columns to listen to. The order should
	 * be the same as in then table or the same as the columns should be
	 * resized.
	 * 
	 * @param aColumn
	 *            The column to add.
	 * @param aRelativeSize
	 *            The relative size of the column
	 */
	public void addColumn(final TableColumn aColumn, final double aRelativeSize) {
		columns.add(new ColumnResizeListener(aColumn, aRelativeSize));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.
	 * events.ControlEvent)
	 */
	public void controlResized(ControlEvent e) {
		// Scales every column except the last by its share and gives the last the remainder, so
		// the columns fill the width exactly. With 800 available and shares of 0.25 and 0.5, the
		// columns get 200, 400 and 200.
		if (getColumnListeners().isEmpty()) {
			return;
		}
		double newWidth = getColumnsWidth();
		if (lastWidth == 0.0) {
			lastWidth = newWidth;
		}
		int newColSize = 0;
		for (int i = 0; i < getColumnListeners().size() - 1; i++) {
			newColSize += getColumnListeners().get(i).adaptWith(lastWidth, newWidth);
		}
		getColumnListeners().get(getColumnListeners().size() - 1).setWidth(
				(int) (newWidth - newColSize));
		lastWidth = newWidth;
	}

	/**
	 * The list of columns the adapter should update.
	 * 
	 * @return The resize listeners of all columns.
	 */
	protected List<ColumnResizeListener> getColumnListeners() {
		// With no columns added yet, shares are seeded from the current widths: columns of 150 and
		// 450 in 600 become 0.25 and 0.75. If removeColumn empties the list, it is seeded again on
		// the next call.
		if (columns.isEmpty()) {
			double totalWidth = getColumnsWidth();
			for (TableColumn column : table.getColumns()) {
				addColumn(column, column.getWidth() / totalWidth);
			}
		}
		return columns;
	}

	/**
	 * @return The width of the available width for all columns in the table
	 *         shown as a double.
	 */
	public double getColumnsWidth() {
		// The available width is the client area less both borders, and less the vertical scroll
		// bar when the rows are taller than the visible area plus the header.
		Rectangle area = table.getClientArea();
		Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = area.width - 2 * table.getBorderWidth();
		if (preferredSize.y > area.height + table.getHeaderHeight()) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be visible
			Point vBarSize = table.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
		// When that leaves no room, the preferred width is used instead.
		if (width <= 0) {
			width = preferredSize.x;
		}
		return width;
	}

	/**
	 * For a column smaller than this threshold size in pixel should not be used.
	 * Default is 30.
	 * 
	 * @return The minimum size of a column.
	 */
	public int getMinimumColumnSize() {
		return minimumColumnSize;
	}

	/**
	 * Removes a column from the list of columns to listen for.
	 * 
	 * @param aColumn the column to remove.
	 */
	public void removeColumn(final TableColumn aColumn) {
		for (ColumnResizeListener column : columns) {
			if (column.getTableColumn().equals(aColumn)) {
				// Leaving the loop right after the removal keeps the iterator from failing on the
				// modified list.
				columns.remove(column);
				column.getTableColumn().removeControlListener(column);
				break;
			}
		}
	}
	
	/**
	 * Set the minimum size for a column. Default is 30 pixel.
	 * 
	 * @param aMinimumColumnSize the minimum size of a column.
	 */
	public void setMinimumColumnSize(final int aMinimumColumnSize) {
		minimumColumnSize = aMinimumColumnSize;
	}

}
