package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * An iterator that converts each element of another iterator when it is
 * reached.
 */
abstract public class ConversionIterator<S, T> implements Iterator<T> {

	private final Iterator<S> source;

	public ConversionIterator(Iterator<S> source) {
		this.source = source;
	}

	/**
	 * The element to give for <code>sourceObject</code>.
	 */
	abstract protected T createTargetObject(S sourceObject);

	public boolean hasNext() {
		return source.hasNext();
	}

	public T next() {
		return createTargetObject(source.next());
	}

	public void remove() {
		source.remove();
	}

}
