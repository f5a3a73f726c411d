/*
 * Holds one node of a widget item tree: its parent, its implementation object, its definition and
 * its children. The upward and downward links are set together when the item is built.
 */
package de.obvara.widget.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plain {@link IWidgetItem}; it adds itself to its parent's children.
 */
public class WidgetItem implements IWidgetItem {

	private final IWidgetItem parent;

	private final Object impl;

	private final IWidgetDefinition definition;

	private final List<IWidgetItem> children = new ArrayList<IWidgetItem>();

	public WidgetItem(IWidgetItem parent, Object impl, IWidgetDefinition definition) {
		this.parent = parent;
		this.impl = impl;
		this.definition = definition;
		// Each item adds itself to its parent here, so a parent lists its children in the order
		// they were built; a root passes null and is linked nowhere.
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public Object accept(IWidgetItemVisitor visitor) {
		return visitor.visitWidgetItem(this);
	}

	public void addChild(IWidgetItem child) {
		children.add(child);
	}

	public List<IWidgetItem> getChildren() {
		// Callers get a read-only view of the live list; new children come only through addChild.
		return Collections.unmodifiableList(children);
	}

	public IWidgetDefinition getDefinition() {
		return definition;
	}

	public Object getImpl() {
		return impl;
	}

	public IWidgetItem getParent() {
		return parent;
	}
}
