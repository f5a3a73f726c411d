package de.obvara.pdf.layout.html.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table: its columns (created as they are referenced), a body and a footer segment, and the
 * cell spacing and padding. Spacing becomes the margin of each cell side (half the spacing), padding
 * the cells' default padding.
 */
public class Table extends TableElement {

	/**
	 * Carries the cells' default margins and paddings.
	 */
	private static class CellDefaults extends TableElement {
		CellDefaults() {
			super(null);
		}
	}

	private final TableSegment body;

	private final CellDefaults cellDefaults = new CellDefaults();

	private float cellpadding = 1f;

	private float cellspacing = 2f;

	private final List<TableColumn> columns = new ArrayList<>();

	private final TableSegment footer;

	public Table(HtmlElement parent) {
		super(parent);
		body = new TableSegment(this);
		footer = new TableSegment(this);
		setCellpadding(cellpadding);
		setCellspacing(cellspacing);
	}

	public void defineCellpadding(String value) {
		if (value == null) {
			return;
		}
		try {
			setCellpadding(Float.parseFloat(value.trim()));
		} catch (NumberFormatException e) {
			// keep the padding
		}
	}

	public void defineCellspacing(String value) {
		if (value == null) {
			return;
		}
		try {
			setCellspacing(Float.parseFloat(value.trim()));
		} catch (NumberFormatException e) {
			// keep the spacing
		}
	}

	public TableSegment getBody() {
		return body;
	}

	public float getCellpadding() {
		return cellpadding;
	}

	/**
	 * The element whose margins and paddings the cells use unless they define their own.
	 */
	public HtmlElement getCellDefaults() {
		return cellDefaults;
	}

	public float getCellspacing() {
		return cellspacing;
	}

	/**
	 * The column at index (from 0), created with the columns before it if needed.
	 */
	public TableColumn getColumn(int index) {
		while (columns.size() <= index) {
			columns.add(new TableColumn(this));
		}
		return columns.get(index);
	}

	public List<TableColumn> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	public TableSegment getFooter() {
		return footer;
	}

	/**
	 * The width each column without a defined width gets: the content width not taken by the
	 * other columns, shared evenly; at least 0.
	 */
	protected float getRemainingColumnWidth() {
		float remaining = getContentWidth();
		int open = 0;
		for (TableColumn column : columns) {
			if (column.isWidthDefined()) {
				remaining -= column.getWidth();
			} else {
				open++;
			}
		}
		if (open == 0) {
			return 0f;
		}
		return Math.max(0f, remaining / open);
	}

	/**
	 * true if the table has a border (the cells then get one too).
	 */
	public boolean hasBorder() {
		return getBorder() != null && getBorder().getWidth() > 0;
	}

	public void setCellpadding(float cellpadding) {
		this.cellpadding = cellpadding;
		cellDefaults.setLeftPadding(cellpadding);
		cellDefaults.setRightPadding(cellpadding);
		cellDefaults.setTopPadding(cellpadding);
		cellDefaults.setBottomPadding(cellpadding);
	}

	public void setCellspacing(float cellspacing) {
		this.cellspacing = cellspacing;
		float half = cellspacing / 2f;
		cellDefaults.setLeftMargin(half);
		cellDefaults.setRightMargin(half);
		cellDefaults.setTopMargin(half);
		cellDefaults.setBottomMargin(half);
	}
}
