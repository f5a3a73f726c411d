package de.obvara.widget.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.WidgetDefinition;

/**
 * Puts the widgets of a list in place: a widget naming a parent (its parent name) that is another
 * widget of the list (by register name or id, at any depth) becomes that widget's last child and
 * leaves the top level. Widgets whose parent is not in the list stay at the top level.
 */
public class WidgetExpander {

	static public void process(List<WidgetDefinition> widgets) {
		for (Iterator<WidgetDefinition> it = widgets.iterator(); it.hasNext();) {
			WidgetDefinition widget = it.next();
			String parentName = widget.getParentName();
			if (parentName == null) {
				continue;
			}
			IWidgetDefinition parent = null;
			for (WidgetDefinition candidate : widgets) {
				if (candidate != widget) {
					parent = find(candidate, parentName);
					if (parent != null) {
						break;
					}
				}
			}
			if (parent != null && !isWithin(parent, widget)) {
				it.remove();
				parent.addWidgetDefinition(widget);
			}
		}
	}

	static protected IWidgetDefinition find(IWidgetDefinition root, String name) {
		if (name.equals(root.getRegisterName()) || name.equals(root.getId())) {
			return root;
		}
		List<IWidgetDefinition> children = root.getChildren();
		if (children != null) {
			for (IWidgetDefinition child : new ArrayList<IWidgetDefinition>(children)) {
				IWidgetDefinition result = find(child, name);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * True when the definition is the widget or lies within it (attaching would make a cycle).
	 */
	static protected boolean isWithin(IWidgetDefinition definition, IWidgetDefinition widget) {
		for (IWidgetDefinition current = definition; current != null; current = current.getParent()) {
			if (current == widget) {
				return true;
			}
		}
		return false;
	}

	private WidgetExpander() {
	}
}
