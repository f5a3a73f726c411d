package de.obvara.tools.functor;

import java.util.Iterator;

/**
 * An ordered list of arguments. Each entry (binding) has an optional name: named entries are
 * looked up by name, unnamed entries bind by position. Values may be nested {@link IArgs}.
 */
public interface IArgs extends Iterable<IArgs.IBinding> {

	/**
	 * One entry of an {@link IArgs}: a name (null for a positional entry) and a value.
	 */
	public interface IBinding {

		public String getName();

		public Object getValue();
	}

	/**
	 * Appends an unnamed entry.
	 */
	public IBinding add(Object value);

	/**
	 * The entries in order.
	 */
	public Iterator<IBinding> bindings();

	/**
	 * A copy of the entries; nested {@link IArgs} values are copied, other values are shared.
	 */
	public IArgs copy();

	/**
	 * The value at position <code>index</code>, null when out of range.
	 */
	public Object get(int index);

	/**
	 * The value of the entry named <code>name</code>, null if there is none.
	 */
	public Object get(String name);

	/**
	 * True if there is an entry named <code>name</code> (its value may be null).
	 */
	public boolean isDefined(String name);

	/**
	 * Overwrites the entry named <code>name</code>, or appends a new one.
	 */
	public IBinding put(String name, Object value);

	/**
	 * The number of entries, named and unnamed.
	 */
	public int size();

	/**
	 * Removes the definition of all entries named <code>name</code>.
	 */
	public void undefine(String name);
}
