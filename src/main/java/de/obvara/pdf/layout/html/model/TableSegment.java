package de.obvara.pdf.layout.html.model;

/**
 * A group of rows of a table (body or footer); rows inherit its alignments and background.
 */
public class TableSegment extends TableElement {

	public TableSegment(Table table) {
		super(table);
	}

	@Override
	protected HtmlColor getDefaultBgColor() {
		return getTable().getBgColor();
	}

	public Table getTable() {
		return (Table) getParent();
	}
}
