package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An iterator over a list from the last element to the first.
 */
public class ReverseListIterator<T> implements Iterator<T> {

	private final ListIterator<T> iterator;

	public ReverseListIterator(List<T> list) {
		this.iterator = list.listIterator(list.size());
	}

	public boolean hasNext() {
		return iterator.hasPrevious();
	}

	public T next() {
		return iterator.previous();
	}

	public void remove() {
		iterator.remove();
	}

}
