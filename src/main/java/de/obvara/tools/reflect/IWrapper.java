package de.obvara.tools.reflect;

/**
 * An object that wraps another one.
 */
public interface IWrapper<T> {

	public T getWrapped();

}
