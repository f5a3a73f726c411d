package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * An iterator over the elements of another iterator that are not
 * <code>null</code>.
 */
public class NullFilterIterator<T> extends FilterIterator<T> {

	public NullFilterIterator(Iterator<T> source) {
		super(source);
	}

	@Override
	protected boolean accept(T element) {
		return element != null;
	}

}
