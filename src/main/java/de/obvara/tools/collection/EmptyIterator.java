/*
 * Iterator that never has an element; next always throws.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator without elements.
 */
public class EmptyIterator<T> implements Iterator<T> {

	/**
	 * Shared raw instance usable for any element type, as it holds no state.
	 */
	@SuppressWarnings("rawtypes")
	public static final EmptyIterator UNIQUE = new EmptyIterator();

	public boolean hasNext() {
		return false;
	}

	public T next() {
		throw new NoSuchElementException();
	}

}
