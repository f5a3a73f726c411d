package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of another iterator that are accepted.
 */
abstract public class FilterIterator<T> implements Iterator<T> {

	private final Iterator<T> source;

	private T nextElement;

	private boolean nextFound;

	public FilterIterator(Iterator<T> source) {
		this.source = source;
	}

	/**
	 * <code>true</code> if <code>element</code> is to be given.
	 */
	abstract protected boolean accept(T element);

	public boolean hasNext() {
		while (!nextFound && source.hasNext()) {
			T element = source.next();
			if (accept(element)) {
				nextElement = element;
				nextFound = true;
			}
		}
		return nextFound;
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		nextFound = false;
		T result = nextElement;
		nextElement = null;
		return result;
	}

}
