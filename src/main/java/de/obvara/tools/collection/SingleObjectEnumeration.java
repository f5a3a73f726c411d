/*
 * Gives its one object, which may be null, on the first nextElement call and then reports no more
 * elements.
 */
package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of exactly one element.
 */
public class SingleObjectEnumeration<T> implements Enumeration<T> {

	private final T object;

	private boolean done;

	public SingleObjectEnumeration(T object) {
		this.object = object;
	}

	public boolean hasMoreElements() {
		return !done;
	}

	public T nextElement() {
		if (done) {
			throw new NoSuchElementException();
		}
		// Set before returning so a second call throws.
		done = true;
		return object;
	}

}
