/*
 * Keeps one shared registry, reached through get(), that maps widget type names to item factories;
 * lookups, registrations and removals all lock that same instance.
 */
package de.obvara.widget.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The widget item factories by widget type.
 */
public class WidgetItemOutlet {

	static private final WidgetItemOutlet ACTIVE = new WidgetItemOutlet();

	static public WidgetItemOutlet get() {
		return ACTIVE;
	}

	private final Map<String, IWidgetItemFactory> factories = new HashMap<String, IWidgetItemFactory>();

	/**
	 * The factory for the type, or null.
	 */
	public synchronized IWidgetItemFactory lookupWidgetItemFactory(String type) {
		// A null type gives null without a map lookup, the same as an unknown type.
		return type == null ? null : factories.get(type);
	}

	public synchronized void registerWidgetItemFactory(String type, IWidgetItemFactory factory) {
		// Registering a type a second time replaces the earlier factory.
		factories.put(type, factory);
	}

	public synchronized void unregisterWidgetItemFactory(String type) {
		factories.remove(type);
	}
}
