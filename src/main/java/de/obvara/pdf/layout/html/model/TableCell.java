package de.obvara.pdf.layout.html.model;

/**
 * A cell of a table row. It takes the next free column(s) of its row; its width is the width of
 * those columns. Margins and paddings default to the table's cell spacing and padding, the border
 * to a 1 point line if the table has a border. Alignments come from the cell, else its column,
 * else the row.
 */
public class TableCell extends TableElement {

	private int colspan = 1;

	private final int columnIndex;

	private HtmlBorder defaultBorder;

	public TableCell(TableRow row) {
		super(row);
		columnIndex = row.allocateColumns(1);
		HtmlElement defaults = row.getTable().getCellDefaults();
		getHorizontalExtension().setDefaultExtension(defaults.getHorizontalExtension());
		getVerticalExtension().setDefaultExtension(defaults.getVerticalExtension());
	}

	/**
	 * Fixes the cell's total height (to the row height); the height then counts as defined.
	 */
	public void fixHeight(float height) {
		getVerticalExtension().setExtensionValue(height);
		getVerticalExtension().setTotalExtension(height);
	}

	public int getColspan() {
		return colspan;
	}

	/**
	 * The width of the columns the cell spans.
	 */
	public float getColumnWidth() {
		float result = 0f;
		for (int i = 0; i < colspan; i++) {
			result += getTable().getColumn(columnIndex + i).getWidth();
		}
		return result;
	}

	@Override
	protected HtmlBorder getDefaultBorder() {
		if (!getTable().hasBorder()) {
			return null;
		}
		if (defaultBorder == null) {
			defaultBorder = new HtmlBorder();
			defaultBorder.setWidth(1f);
		}
		return defaultBorder;
	}

	public TableColumn getFirstColumn() {
		return getTable().getColumn(columnIndex);
	}

	@Override
	public int getHAlignment() {
		if (isHAlignmentDefined()) {
			return super.getHAlignment();
		}
		if (getFirstColumn().isHAlignmentDefined()) {
			return getFirstColumn().getHAlignment();
		}
		return super.getHAlignment();
	}

	public TableRow getRow() {
		return (TableRow) getParent();
	}

	public Table getTable() {
		return getRow().getTable();
	}

	@Override
	public int getVAlignment() {
		if (isVAlignmentDefined()) {
			return super.getVAlignment();
		}
		if (getFirstColumn().isVAlignmentDefined()) {
			return getFirstColumn().getVAlignment();
		}
		return super.getVAlignment();
	}

	@Override
	public float getWidth() {
		return getColumnWidth();
	}

	/**
	 * The cell spans count columns (at least 1), taking the columns after its first.
	 */
	public void setColspan(int count) {
		int add = Math.max(1, count) - colspan;
		if (add > 0) {
			getRow().allocateColumns(add);
			colspan += add;
		}
	}
}
