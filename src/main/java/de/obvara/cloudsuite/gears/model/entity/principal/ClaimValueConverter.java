/*
 * Recursively converts claim values to plain Java: args with any named binding become a map, other
 * args and all collections become lists, maps get string keys, and other values pass through
 * unchanged.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts claim values given in a request into plain Java values: args become maps (named
 * bindings) or lists (unnamed), collections become lists; nested values are converted too.
 */
public class ClaimValueConverter {

	public static Object convertObject(Object value) {
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			// One named binding is enough to turn the whole args into a map.
			boolean named = false;
			for (IArgs.IBinding binding : args) {
				if (binding.getName() != null) {
					named = true;
					break;
				}
			}
			if (named) {
				Map<String, Object> map = new LinkedHashMap<>();
				int index = 0;
				for (IArgs.IBinding binding : args) {
					// Unnamed bindings in a mixed args take their position as key, for example
					// bindings (a=1, 2) give {a=1, 1=2}.
					map.put(binding.getName() == null ? String.valueOf(index) : binding.getName(),
							convertObject(binding.getValue()));
					index++;
				}
				return map;
			}
			List<Object> list = new ArrayList<>();
			for (IArgs.IBinding binding : args) {
				list.add(convertObject(binding.getValue()));
			}
			return list;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// String.valueOf makes a null key "null"; keys whose strings match share one
				// entry, which holds the later value.
				map.put(String.valueOf(entry.getKey()), convertObject(entry.getValue()));
			}
			return map;
		}
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object each : (Collection<?>) value) {
				list.add(convertObject(each));
			}
			return list;
		}
		return value;
	}

	private ClaimValueConverter() {
	}

}
