package de.obvara.tools.collection;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of several sources one after the other.
 * Each source is an {@link Iterator} or an {@link Iterable}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class NestedIterator<T> implements Iterator<T> {

	private final Iterator sources;

	private Iterator<T> current = Collections.emptyIterator();

	public NestedIterator(Iterable<?> sources) {
		this(sources.iterator());
	}

	public NestedIterator(Iterator<?> sources) {
		this.sources = sources;
	}

	public boolean hasNext() {
		while (!current.hasNext()) {
			if (!sources.hasNext()) {
				return false;
			}
			Object source = sources.next();
			if (source instanceof Iterator) {
				current = (Iterator<T>) source;
			} else if (source instanceof Iterable) {
				current = ((Iterable<T>) source).iterator();
			} else if (source != null) {
				throw new IllegalArgumentException("not iterable: " + source.getClass().getName());
			}
		}
		return true;
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return current.next();
	}

}
