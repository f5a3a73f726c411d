package de.obvara.tools.valueholder;

/**
 * A base for {@link IValueHolder} implementations that compute their value: subclasses override
 * what they support. By default there is no value (null) and setting is ignored.
 */
public abstract class ValueHolderAdapter<T> implements IValueHolder<T> {

	@Override
	public T get() {
		return null;
	}

	@Override
	public void set(T value) {
		// read only unless overridden
	}
}
