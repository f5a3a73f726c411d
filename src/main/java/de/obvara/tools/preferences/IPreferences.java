package de.obvara.tools.preferences;

import java.util.prefs.BackingStoreException;

/**
 * A node of a preferences tree: string values by key, and child nodes.
 * <p>
 * Nodes of the tree from {@link PreferencesFactory} look values up through several scopes (for
 * example USER, then SPRING, then DEFAULT); {@link #restrict(String)} gives the view of one
 * scope, typically "DEFAULT" to install default values.
 */
public interface IPreferences {

	/**
	 * Write pending changes to the backing store.
	 */
	public void flush() throws BackingStoreException;

	/**
	 * The value of <code>key</code>, or null.
	 */
	public String get(String key);

	public String get(String key, String defaultValue);

	/**
	 * The value as boolean; false if missing or neither "true" nor "false".
	 */
	public boolean getBoolean(String key);

	/**
	 * The value as boolean; the default if missing or neither "true" nor "false".
	 */
	public boolean getBoolean(String key, boolean defaultValue);

	/**
	 * The value as int; the default if missing or not a number.
	 */
	public int getInt(String key, int defaultValue);

	/**
	 * The keys that have a value in this node.
	 */
	public String[] keys();

	/**
	 * The node at <code>path</code> ("/" separated) relative to this node, or to the root if it
	 * starts with "/"; created on demand.
	 */
	public IPreferences node(String path);

	/**
	 * Store the value (as its string form); null removes the key.
	 */
	public void put(String key, Object value);

	public void putBoolean(String key, boolean value);

	public void putInt(String key, int value);

	/**
	 * This node as seen in the scope <code>scope</code> only.
	 */
	public IPreferences restrict(String scope);
}
