package de.obvara.tools.lang;

/**
 * An object that can create a deep copy of itself.
 */
public interface ICopyDeep<T> {

	public T copyDeep();
}
