package de.obvara.tools.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
public class MapTools {

	/**
	 * A new map (in the same order) with a deep copy of each value:
	 * {@link de.obvara.tools.lang.ICopyDeep} objects, lists and maps are copied
	 * deeply, anything else is shared. <code>null</code> gives
	 * <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> copyDeep(Map<K, V> map) {
		if (map == null) {
			return null;
		}
		Map<K, V> result = new LinkedHashMap<>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			result.put(entry.getKey(), (V) ListTools.copyDeepValue(entry.getValue()));
		}
		return result;
	}

	private MapTools() {
	}

}
