package de.obvara.widget.model;

import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.lang.ICopyDeep;

/**
 * Holds child widget definitions, in order. A composite container's children form one widget.
 */
public abstract class CommonWidgetDefinitionContainer {

	private List<IWidgetDefinition> children;

	private boolean composite;

	public abstract Object accept(IWidgetDefinitionContainerVisitor visitor);

	public void addWidgetDefinition(IWidgetDefinition child) {
		if (children == null) {
			children = new ArrayList<IWidgetDefinition>();
		}
		children.add(child);
	}

	/**
	 * Copies the children (deeply where they can be copied) and the composite flag into the result.
	 */
	protected void copyDeep(CommonWidgetDefinitionContainer result) {
		result.composite = composite;
		if (children == null) {
			result.children = null;
			return;
		}
		result.children = new ArrayList<IWidgetDefinition>();
		for (IWidgetDefinition child : children) {
			IWidgetDefinition copy = child instanceof ICopyDeep ? (IWidgetDefinition) ((ICopyDeep<?>) child).copyDeep() : child;
			result.addWidgetDefinition(copy);
		}
	}

	/**
	 * The children, null when there are none.
	 */
	public List<IWidgetDefinition> getChildren() {
		return children;
	}

	/**
	 * The first child that matches the id, or null.
	 */
	public IWidgetDefinition getWidgetDefinition(String childId) {
		if (children == null || childId == null) {
			return null;
		}
		for (IWidgetDefinition child : children) {
			if (matchesChild(child, childId)) {
				return child;
			}
		}
		return null;
	}

	public boolean isComposite() {
		return composite;
	}

	protected abstract boolean matchesChild(IWidgetDefinition child, String childId);

	public void removeWidgetDefinition(IWidgetDefinition child) {
		if (children != null) {
			children.remove(child);
		}
	}

	public void setChildren(List<IWidgetDefinition> children) {
		this.children = children;
	}

	public void setComposite(boolean composite) {
		this.composite = composite;
	}
}
