package com.rentatix.claptz.common.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * The widget definitions of the host by id.
 */
public class WidgetDefinitionRegistry {

	static private final WidgetDefinitionRegistry ACTIVE = new WidgetDefinitionRegistry();

	static public WidgetDefinitionRegistry get() {
		return ACTIVE;
	}

	private final Map<String, IWidgetDefinition> definitions = new HashMap<String, IWidgetDefinition>();

	/**
	 * The definition with the id, or null.
	 */
	public synchronized IWidgetDefinition getWidgetDefinition(String id) {
		return definitions.get(id);
	}

	public synchronized void registerWidgetDefinition(IWidgetDefinition definition) {
		definitions.put(definition.getId(), definition);
	}
}
