/*
 * Copies nested object graphs and compares values without null checks. The copy recurses through
 * the value's structure: objects that copy themselves are asked to, while argument lists, maps,
 * lists, sets, other collections and arrays are rebuilt with each element copied. Anything else is
 * shared as it is.
 */
package de.obvara.tools.lang;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Tools for plain objects.
 */
public class LangTools {

	/**
	 * A deep copy of <code>value</code>: {@link ICopyDeep} objects copy themselves, args, maps,
	 * lists, sets and arrays are copied with copies of their elements; all other values (numbers,
	 * text, ...) are taken as they are.
	 */
	@SuppressWarnings("unchecked")
	static public <T> T copyDeep(T value) {
		if (value == null) {
			return null;
		}
		// Checked before the container types, so a map or list that copies itself uses its own
		// copy.
		if (value instanceof ICopyDeep) {
			return (T) ((ICopyDeep<?>) value).copyDeep();
		}
		if (value instanceof IArgs) {
			IArgs result = Args.create();
			for (IArgs.IBinding binding : (IArgs) value) {
				// Bindings without a name are added and named ones are put under their name, so
				// the copy keeps both kinds.
				if (binding.getName() == null) {
					result.add(copyDeep(binding.getValue()));
				} else {
					result.put(binding.getName(), copyDeep(binding.getValue()));
				}
			}
			return (T) result;
		}
		if (value instanceof Map) {
			Map<Object, Object> result = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Only values are copied; keys are reused, and the LinkedHashMap keeps the
				// source's iteration order.
				result.put(entry.getKey(), copyDeep(entry.getValue()));
			}
			return (T) result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<>();
			for (Object item : (List<?>) value) {
				result.add(copyDeep(item));
			}
			return (T) result;
		}
		if (value instanceof Set) {
			Set<Object> result = new LinkedHashSet<>();
			for (Object item : (Set<?>) value) {
				result.add(copyDeep(item));
			}
			return (T) result;
		}
		// Any other collection, such as a queue, becomes an ArrayList in iteration order.
		if (value instanceof Collection) {
			List<Object> result = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				result.add(copyDeep(item));
			}
			return (T) result;
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			// The copy keeps the component type, so an int[] stays an int[]; primitive elements
			// are boxed by Array.get and unboxed by Array.set.
			Object result = Array.newInstance(value.getClass().getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(result, i, copyDeep(Array.get(value, i)));
			}
			return (T) result;
		}
		return value;
	}

	/**
	 * Null safe equality.
	 */
	static public boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	private LangTools() {
	}
}
