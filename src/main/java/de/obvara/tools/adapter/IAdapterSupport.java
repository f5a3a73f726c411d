package de.obvara.tools.adapter;

/**
 * An object that can hand out an adapter of a requested type for itself.
 */
public interface IAdapterSupport {

	/**
	 * An adapter of type clazz for this object, or null if there is none.
	 */
	public <T> T getAdapter(Class<T> clazz);

}
