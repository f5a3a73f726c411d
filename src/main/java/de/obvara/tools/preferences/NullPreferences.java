/*
 * Implements IPreferences with no storage at all. Reads give null, false, the caller's default or
 * no keys, writes are discarded, and node and restrict hand back the same instance.
 */
package de.obvara.tools.preferences;

/**
 * Preferences that hold nothing: every lookup gives the default, every change is dropped.
 */
public class NullPreferences implements IPreferences {

	static public final NullPreferences ACTIVE = new NullPreferences();

	protected NullPreferences() {
		super();
	}

	public void flush() {
		// nothing to write
	}

	public String get(String key) {
		return null;
	}

	public String get(String key, String defaultValue) {
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		return false;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		return defaultValue;
	}

	public String[] keys() {
		return new String[0];
	}

	/**
	 * Returning this keeps every path, even one starting with "/", inside this empty node, so
	 * callers never get null.
	 */
	public IPreferences node(String path) {
		return this;
	}

	public void put(String key, Object value) {
		// dropped
	}

	public void putBoolean(String key, boolean value) {
		// dropped
	}

	public void putInt(String key, int value) {
		// dropped
	}

	public IPreferences restrict(String scope) {
		return this;
	}
}
