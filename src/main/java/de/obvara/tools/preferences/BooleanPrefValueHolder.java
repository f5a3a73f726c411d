/*
 * Binds one boolean to a key of an IPreferences node. Reads fall back to the default when the node
 * has no usable value, and writes go through putBoolean.
 */
package de.obvara.tools.preferences;

/**
 * A boolean stored under a key of a preferences node.
 */
public class BooleanPrefValueHolder {

	final private boolean defaultValue;

	final private String key;

	final private IPreferences preferences;

	public BooleanPrefValueHolder(IPreferences preferences, String key, boolean defaultValue) {
		super();
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public boolean get() {
		return preferences.getBoolean(key, defaultValue);
	}

	public void set(boolean value) {
		preferences.putBoolean(key, value);
	}
}
