package de.obvara.pdf.layout.html.model;

/**
 * A row of a table; it hands out the column indexes to its cells, left to right.
 */
public class TableRow extends TableElement {

	private int nextColumn = 0;

	public TableRow(TableSegment segment) {
		super(segment);
	}

	/**
	 * Takes the next count columns; returns the index of the first.
	 */
	protected int allocateColumns(int count) {
		int result = nextColumn;
		nextColumn += Math.max(1, count);
		return result;
	}

	@Override
	protected HtmlColor getDefaultBgColor() {
		return getSegment().getBgColor();
	}

	public TableSegment getSegment() {
		return (TableSegment) getParent();
	}

	public Table getTable() {
		return getSegment().getTable();
	}

	/**
	 * A row is as wide as the table's content.
	 */
	@Override
	public float getWidth() {
		return getTable().getContentWidth();
	}
}
