package de.obvara.widget.model;

/**
 * Builds the widget items of one widget type for a toolkit.
 */
public interface IWidgetItemFactory {

	/**
	 * Builds the item for the definition under the parent item and the parent's toolkit object; the
	 * customizer visits the new items.
	 */
	public IWidgetItem createWidgetItem(IWidgetItem parentItem, Object parentImpl, IWidgetDefinition definition, IWidgetItemVisitor customizer);
}
