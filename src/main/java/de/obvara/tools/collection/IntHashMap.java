package de.obvara.tools.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * A map with <code>int</code> keys.
 */
public class IntHashMap {

	private final Map<Integer, Object> map = new HashMap<>();

	public IntHashMap() {
	}

	public Object get(int key) {
		return map.get(key);
	}

	/**
	 * @return the value mapped before, or <code>null</code>
	 */
	public Object put(int key, Object value) {
		return map.put(key, value);
	}

	/**
	 * @return the value removed, or <code>null</code>
	 */
	public Object remove(int key) {
		return map.remove(key);
	}

}
