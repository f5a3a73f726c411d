/*
 * Keeps an ordered list of bindings, each pairing a name, which may be null, with a value. add
 * always appends an unnamed binding, while put with a name overwrites the first binding of that
 * name in place. Name lookups scan the list and return the first match, and positional reads
 * return null when the index is out of range. equals and hashCode compare names and values pair by
 * pair in order, so the same bindings in a different order are unequal. copy recurses into values
 * that are themselves IArgs.
 */
package de.obvara.tools.functor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The standard {@link IArgs} implementation: an ordered list of (optionally named) bindings.
 */
public class Args implements IArgs, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A binding of {@link Args}.
	 */
	static protected class Binding implements IBinding, Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;

		private Object value;

		protected Binding(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value;
		}

		protected void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// An unnamed binding of 5 prints as "5", and one named a prints as "a=5".
			return name == null ? String.valueOf(value) : name + "=" + value; //$NON-NLS-1$
		}
	}

	static public Args create() {
		return new Args();
	}

	/**
	 * Create args from alternating names and values: <code>createNamed("a", 1, "b", 2)</code>.
	 */
	static public Args createNamed(Object... namesAndValues) {
		// An odd count such as ("a", 1, "b") has no value for its last name and is rejected before
		// anything is built.
		if (namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("names and values must come in pairs"); //$NON-NLS-1$
		}
		Args result = new Args();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Each even slot is cast to String, so a non-String name throws ClassCastException; a
			// null name goes through put to add and becomes an unnamed binding.
			result.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return result;
	}

	private final List<Binding> bindings = new ArrayList<>();

	public Args() {
		super();
	}

	/**
	 * Args holding the entries of <code>map</code> (values are taken as they are).
	 */
	public Args(Map<?, ?> map) {
		super();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys become names through String.valueOf, so key 1 becomes "1", and keys with
				// the same string form collapse into one binding.
				put(entry.getKey() == null ? null : String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	@Override
	public IBinding add(Object value) {
		Binding binding = new Binding(null, value);
		bindings.add(binding);
		return binding;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Iterator<IBinding> bindings() {
		// Iterates a snapshot of the list, so adding or removing bindings while iterating does not
		// disturb the loop.
		return (Iterator) new ArrayList<>(bindings).iterator();
	}

	@Override
	public IArgs copy() {
		Args result = new Args();
		for (Binding binding : bindings) {
			Object value = binding.getValue();
			// Nested IArgs are copied through their own copy; all other values are shared with the
			// source.
			if (value instanceof IArgs) {
				value = ((IArgs) value).copy();
			}
			// Appends directly instead of calling put, so unnamed bindings and their order are
			// reproduced exactly.
			result.bindings.add(new Binding(binding.getName(), value));
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Args)) {
			return false;
		}
		Args other = (Args) obj;
		// Bindings are compared by position, so order matters as well as content.
		if (other.bindings.size() != bindings.size()) {
			return false;
		}
		for (int i = 0; i < bindings.size(); i++) {
			Binding a = bindings.get(i);
			Binding b = other.bindings.get(i);
			if (!java.util.Objects.equals(a.getName(), b.getName())
					|| !java.util.Objects.equals(a.getValue(), b.getValue())) {
				return false;
			}
		}
		return true;
	}

	protected Binding find(String name) {
		for (Binding binding : bindings) {
			// A null name matches nothing, not even an unnamed binding.
			if (name != null && name.equals(binding.getName())) {
				return binding;
			}
		}
		return null;
	}

	@Override
	public Object get(int index) {
		// Out-of-range indexes return null, which cannot be told apart from a stored null.
		if (index < 0 || index >= bindings.size()) {
			return null;
		}
		return bindings.get(index).getValue();
	}

	@Override
	public Object get(String name) {
		Binding binding = find(name);
		return binding == null ? null : binding.getValue();
	}

	@Override
	public int hashCode() {
		int result = 1;
		for (Binding binding : bindings) {
			// Mixes name and value in the same order that equals compares them, so equal Args get
			// equal hashes.
			result = 31 * result + java.util.Objects.hashCode(binding.getName());
			result = 31 * result + java.util.Objects.hashCode(binding.getValue());
		}
		return result;
	}

	@Override
	public boolean isDefined(String name) {
		return find(name) != null;
	}

	@Override
	public Iterator<IBinding> iterator() {
		return bindings();
	}

	@Override
	public IBinding put(String name, Object value) {
		// Each call with a null name appends a fresh unnamed binding and never replaces one.
		if (name == null) {
			return add(value);
		}
		Binding binding = find(name);
		if (binding == null) {
			binding = new Binding(name, value);
			bindings.add(binding);
		} else {
			// An existing binding keeps its position and its object identity; only the value
			// changes.
			binding.setValue(value);
		}
		return binding;
	}

	@Override
	public int size() {
		return bindings.size();
	}

	@Override
	public String toString() {
		return ArgTools.toArgString(this);
	}

	@Override
	public void undefine(String name) {
		// Removes every binding with this name, not just the first; a null name removes nothing.
		bindings.removeIf(binding -> name != null && name.equals(binding.getName()));
	}
}
