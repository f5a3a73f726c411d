package de.obvara.tools.collection;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;
import de.obvara.tools.lang.ICopyDeep;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for lists.
 */
public class ListTools {

	/**
	 * The remaining elements of <code>iterator</code> in a new list.
	 */
	public static <T> List<T> collect(Iterator<T> iterator) {
		return toList(iterator);
	}

	/**
	 * The remaining elements of <code>iterator</code>, each converted by
	 * <code>converter</code> (called with the element), in a new list.
	 */
	public static <T> List<T> collect(Iterator<?> iterator, IBaseFunctor<T> converter) {
		List<T> result = new ArrayList<>();
		while (iterator.hasNext()) {
			try {
				result.add(converter.perform(iterator.next()));
			} catch (FunctorException e) {
				throw new IllegalStateException("conversion failed", e);
			}
		}
		return result;
	}

	/**
	 * A deep copy of <code>value</code>: {@link ICopyDeep} objects, lists and
	 * maps are copied deeply, anything else is shared.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static Object copyDeepValue(Object value) {
		if (value instanceof ICopyDeep) {
			return ((ICopyDeep) value).copyDeep();
		}
		if (value instanceof List) {
			return copyDeep((List) value);
		}
		if (value instanceof Map) {
			return MapTools.copyDeep((Map) value);
		}
		return value;
	}

	/**
	 * A new list with a deep copy of each element; <code>null</code> gives
	 * <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> copyDeep(List<T> list) {
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<>(list.size());
		for (T element : list) {
			result.add((T) copyDeepValue(element));
		}
		return result;
	}

	/**
	 * The remaining elements of <code>enumeration</code> in a new list.
	 */
	public static <T> List<T> toList(Enumeration<T> enumeration) {
		List<T> result = new ArrayList<>();
		while (enumeration.hasMoreElements()) {
			result.add(enumeration.nextElement());
		}
		return result;
	}

	/**
	 * The remaining elements of <code>iterator</code> in a new list.
	 */
	public static <T> List<T> toList(Iterator<T> iterator) {
		List<T> result = new ArrayList<>();
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	/**
	 * A new (modifiable) list of the elements.
	 */
	@SafeVarargs
	public static <T> List<T> with(T... elements) {
		List<T> result = new ArrayList<>(elements.length);
		for (T element : elements) {
			result.add(element);
		}
		return result;
	}

	private ListTools() {
	}

}
