/*
 * Each node is only a path into the factory's scopes and holds no values itself. Reads ask the
 * factory's lookup roots in order and take the first scope whose node at the same path has the
 * key. Key listings merge all scopes without duplicates, and writes and flushes go to the current
 * write root at that path. Children are new objects on each request, with their path joined by
 * "/".
 */
package de.obvara.tools.preferences.common;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.NullPreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * A node of the tree of a {@link ScopedPreferencesFactory}: the same path in every scope.
 */
public class ScopedPreferences extends AbstractPreferences {

	final private ScopedPreferencesFactory factory;

	final private ScopedPreferences parent;

	/** "/" separated, empty for the root. */
	final private String path;

	protected ScopedPreferences(ScopedPreferencesFactory factory, ScopedPreferences parent, String path) {
		super();
		this.factory = factory;
		this.parent = parent;
		this.path = path;
	}

	@Override
	protected AbstractPreferences child(String name) {
		// The root path is empty, so child "a" gets the path "a", and its child "b" gets "a/b".
		return new ScopedPreferences(factory, this, path.isEmpty() ? name : path + "/" + name); //$NON-NLS-1$
	}

	@Override
	public void flush() throws BackingStoreException {
		factory.getWriteRoot().node(path).flush();
	}

	public String get(String key, String defaultValue) {
		for (IPreferences root : factory.getLookupRoots()) {
			// Asking with a null default lets the loop tell an absent key apart and fall through
			// to the later scopes.
			String result = root.node(path).get(key, null);
			if (result != null) {
				return result;
			}
		}
		return defaultValue;
	}

	public String getPath() {
		return path;
	}

	@Override
	protected AbstractPreferences getRootNode() {
		return parent == null ? this : parent.getRootNode();
	}

	public String[] keys() {
		Set<String> result = new LinkedHashSet<>();
		for (IPreferences root : factory.getLookupRoots()) {
			for (String key : root.node(path).keys()) {
				result.add(key);
			}
		}
		return result.toArray(new String[0]);
	}

	public void put(String key, Object value) {
		factory.getWriteRoot().node(path).put(key, value);
	}

	/**
	 * This node in the scope <code>scope</code>; {@link NullPreferences} for an unknown scope.
	 */
	@Override
	public IPreferences restrict(String scope) {
		IPreferences root = factory.getScopeRoot(scope);
		return root == null ? NullPreferences.ACTIVE : root.node(path);
	}

	@Override
	public String toString() {
		return "/" + path; //$NON-NLS-1$
	}
}
