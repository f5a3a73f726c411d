package de.obvara.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Static utility and convenience methods for a series of active layout elements.
 *
 */
public class LayoutTools {
	
	/**
	 * Returns a list of the deep children of this container. That is, this 
	 * container's children that are instances of ILayoutContainer are replaced 
	 * by their children, recursivlely.
	 * 
	 * @return A list of this ILayoutContainer's deep children
	 */
	static public List<ILayoutComponent> deepChildren(ILayoutContainer container) {
		List<ILayoutComponent> result = new ArrayList<ILayoutComponent>();

		for (ILayoutComponent child : container.children()) {
			// Nested containers are flattened at any depth, depth-first in child order. Only
			// non-containers are listed, so an empty nested container adds nothing.
			if (child instanceof ILayoutContainer) {
				result.addAll(deepChildren((ILayoutContainer) child));
			} else {
				result.add(child);
			}
		}

		return result;
	}

	/**
	 * Returns the number of deep children for the given container
	 * 
	 * @see #deepChildren(ILayoutContainer)
	 * @return The number of deep children for this component.
	 */
	static public int deepSize(ILayoutContainer container) {
		int result = 0;

		// Counts the same leaves that deepChildren returns, without building the list.
		for (ILayoutComponent child : container.children()) {
			if (child instanceof ILayoutContainer) {
				result += deepSize((ILayoutContainer) child);
			} else {
				result++;
			}
		}

		return result;
	}

}
