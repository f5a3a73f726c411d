package de.obvara.tools.collection;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for arrays.
 */
public class ArrayTools {

	/**
	 * The elements of <code>array</code> for which <code>selector</code>
	 * (called with the element) answers <code>true</code>, in an array of
	 * <code>componentType</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] select(T[] array, IBaseFunctor<Boolean> selector,
			Class<T> componentType) {
		List<T> result = new ArrayList<>();
		for (T element : array) {
			Boolean accept;
			try {
				accept = selector.perform(element);
			} catch (FunctorException e) {
				throw new IllegalStateException("selection failed", e);
			}
			if (Boolean.TRUE.equals(accept)) {
				result.add(element);
			}
		}
		return result.toArray((T[]) Array.newInstance(componentType, result.size()));
	}

	private ArrayTools() {
	}

}
