package de.obvara.widget.model;

import java.util.List;

/**
 * A widget built from a definition: the toolkit's object (its implementation) in a tree of items.
 */
public interface IWidgetItem {

	public Object accept(IWidgetItemVisitor visitor);

	public void addChild(IWidgetItem child);

	public List<IWidgetItem> getChildren();

	public IWidgetDefinition getDefinition();

	/**
	 * The toolkit's object, e.g. a menu item.
	 */
	public Object getImpl();

	public IWidgetItem getParent();
}
