/*
 * Computes a table column's width as its share of the table's content width, weighed against the
 * column values of that table that use this proportional functor.
 */
package de.obvara.pdf.layout.html.model;

import java.util.Iterator;
import java.util.List;

public class ColumnProportionalWidthFunctor extends ExtensionFunctor {

	public static final ColumnProportionalWidthFunctor UNIQUE = new ColumnProportionalWidthFunctor();

	private ColumnProportionalWidthFunctor() {
		super();
	}

	@Override
	public float getTotalExtension(Extension extension) {
		TableColumn column = (TableColumn) extension.getElement();
		Table table = column.getTable();
		List columns = table.getColumns();
		float width = table.getContentWidth();
		float total = 0.0f;
		for (Iterator it = columns.iterator(); it.hasNext();) {
			TableColumn col = (TableColumn) it.next();
			if (col.getHorizontalExtension().getExtensionFunctor() instanceof ColumnProportionalWidthFunctor) {
				total += col.getHorizontalExtension().getExtensionValue();
			}
		}
		float costShare = width / total;
		return costShare * extension.getExtensionValue();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}

}
