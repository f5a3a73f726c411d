package de.obvara.widget.model;

/**
 * Visits the widget items as they are built (e.g. to customize them).
 */
public interface IWidgetItemVisitor {

	public Object visitWidgetItem(IWidgetItem item);
}
