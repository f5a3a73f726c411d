/*
 * Keeps scope values in a hash map; get and put lock on the instance, so threads see each other's
 * entries.
 */
package de.obvara.tools.blocks;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain {@link IScope}; each zone activation gets one.
 */
public class State implements IScope {

	private final Map<Object, Object> values = new HashMap<>();

	public State() {
	}

	@Override
	public synchronized Object get(Object key) {
		return values.get(key);
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		// Returns the value replaced, or null.
		return values.put(key, value);
	}

	@Override
	public String toString() {
		return "State " + values.keySet();
	}

}
