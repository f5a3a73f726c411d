package de.obvara.pdf.layout.html.model;

/**
 * A column of a table. Without a defined width it shares the table width left by the other
 * columns evenly with the other such columns.
 */
public class TableColumn extends TableElement {

	private boolean widthDefined = false;

	public TableColumn(Table table) {
		super(table);
	}

	/**
	 * An absolute width, a percentage of the table or a proportion ("2*"); null leaves the width
	 * open.
	 */
	@Override
	public void defineWidth(String width) {
		if (width == null) {
			return;
		}
		super.defineWidth(width);
		widthDefined = true;
	}

	public Table getTable() {
		return (Table) getParent();
	}

	@Override
	public float getWidth() {
		if (!widthDefined) {
			return getTable().getRemainingColumnWidth();
		}
		return super.getWidth();
	}

	public boolean isWidthDefined() {
		return widthDefined;
	}

	@Override
	public void setWidth(float newWidth) {
		super.setWidth(newWidth);
		widthDefined = true;
	}
}
