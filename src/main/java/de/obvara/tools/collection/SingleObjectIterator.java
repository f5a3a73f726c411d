/*
 * Yields its single object, null included, once; after that hasNext is false and next throws.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over exactly one element.
 */
public class SingleObjectIterator<T> implements Iterator<T> {

	private final T object;

	private boolean done;

	public SingleObjectIterator(T object) {
		this.object = object;
	}

	public boolean hasNext() {
		return !done;
	}

	public T next() {
		if (done) {
			throw new NoSuchElementException();
		}
		// The flag makes the iterator one-shot.
		done = true;
		return object;
	}

}
