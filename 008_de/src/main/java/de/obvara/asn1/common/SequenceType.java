/*
 * Base for sequences whose children all share element type T. The item factory passed to the
 * constructor rewraps each child in get, and getAll uses it to pick the component class of the
 * array it returns.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

abstract public class SequenceType<T extends ASN1Based> extends ASN1Based {
	private ASN1Based.Factory<T> itemFactory;

	protected SequenceType(ASN1Based.Factory<T> itemFactory) {
		super();
		this.itemFactory = itemFactory;
	}

	public void add(T item) {
		getValueHolder().addChild(item);
	}

	public T get(int index) {
		return getItemFactory().create(getValueHolder().getChild(index));
	}

	public T[] getAll() {
		List<T> list = new ArrayList<T>();
		for (int i = 0, c = getValueHolder().size(); i < c; i++) {
			list.add(get(i));
		}
		// Array.newInstance with the factory's instance class makes a real T[] rather than an
		// Object[], so callers can use the result as T[] without a cast error.
		return list.toArray((T[]) Array.newInstance(getItemFactory().getInstanceClass(), list.size()));
	}

	protected ASN1Based.Factory<T> getItemFactory() {
		return itemFactory;
	}

	public void insert(int index, T item) {
		getValueHolder().insertChild(index, item);
	}

	public void set(int index, T item) {
		getValueHolder().setChild(index, item);
	}

	public int size() {
		return getValueHolder().size();
	}

}
