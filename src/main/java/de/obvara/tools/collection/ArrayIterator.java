/*
 * Walks an array from its first element to its last; a null array is treated as empty.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of an array.
 */
public class ArrayIterator<T> implements Iterator<T> {

	private final T[] array;

	private int index = 0;

	public ArrayIterator(T[] array) {
		this.array = array;
	}

	public boolean hasNext() {
		return array != null && index < array.length;
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Post-increment returns the current slot, then advances.
		return array[index++];
	}

}
