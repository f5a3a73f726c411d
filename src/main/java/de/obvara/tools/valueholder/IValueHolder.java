package de.obvara.tools.valueholder;

/**
 * Holds a value that can be read and replaced.
 */
public interface IValueHolder<T> {

	public T get();

	public void set(T value);
}
