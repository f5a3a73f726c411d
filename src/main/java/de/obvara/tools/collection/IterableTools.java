package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * Helpers for {@link Iterable}s.
 */
public class IterableTools {

	/**
	 * <code>iterator</code> as an {@link Iterable} for a for-each loop; it
	 * can be iterated once.
	 */
	public static <T> Iterable<T> in(final Iterator<T> iterator) {
		return () -> iterator;
	}

	private IterableTools() {
	}

}
