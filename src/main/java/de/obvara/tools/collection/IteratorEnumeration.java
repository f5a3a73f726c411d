/*
 * Adapts an Iterator to the Enumeration interface by forwarding each call, so exhaustion and
 * errors come from the wrapped iterator.
 */
package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An iterator seen as {@link Enumeration}.
 */
public class IteratorEnumeration<T> implements Enumeration<T> {

	private final Iterator<T> iterator;

	public IteratorEnumeration(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public T nextElement() {
		return iterator.next();
	}

}
