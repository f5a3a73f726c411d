package de.obvara.tools.valueholder;

/**
 * An {@link IValueHolder} keeping its value in a field.
 */
public class ObjectHolder<T> implements IValueHolder<T> {

	private T value;

	public ObjectHolder() {
		super();
	}

	public ObjectHolder(T value) {
		super();
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
