package de.obvara.tools.blocks;

/**
 * The values a run of blocks keeps for its undo actions, by key.
 */
public interface IScope {

	public Object get(Object key);

	/**
	 * A <code>null</code> value is kept as a value.
	 */
	public Object put(Object key, Object value);

}
