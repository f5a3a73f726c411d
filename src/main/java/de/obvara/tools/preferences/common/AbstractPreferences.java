package de.obvara.tools.preferences.common;

import de.obvara.tools.preferences.IPreferences;

import java.util.prefs.BackingStoreException;

/**
 * Base of the {@link IPreferences} implementations: typed access on top of string values and
 * path resolution on top of single child lookups.
 */
public abstract class AbstractPreferences implements IPreferences {

	protected AbstractPreferences() {
		super();
	}

	/**
	 * The direct child <code>name</code>, created on demand.
	 */
	protected abstract AbstractPreferences child(String name);

	public void flush() throws BackingStoreException {
		// nothing pending by default
	}

	public String get(String key) {
		return get(key, null);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key, null);
		if (value != null) {
			value = value.trim();
			if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
				return true;
			}
			if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
				return false;
			}
		}
		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		String value = get(key, null);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// default
			}
		}
		return defaultValue;
	}

	/**
	 * The root of the tree of this node.
	 */
	protected abstract AbstractPreferences getRootNode();

	public IPreferences node(String path) {
		AbstractPreferences result = path.startsWith("/") ? getRootNode() : this; //$NON-NLS-1$
		for (String name : path.split("/")) { //$NON-NLS-1$
			if (!name.isEmpty()) {
				result = result.child(name);
			}
		}
		return result;
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.toString(value));
	}

	public void putInt(String key, int value) {
		put(key, Integer.toString(value));
	}

	/**
	 * A plain store has a single scope: itself.
	 */
	public IPreferences restrict(String scope) {
		return this;
	}
}
