package de.obvara.tools.preferences.common;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link IPreferencesFactory} whose tree looks values up through named scopes.
 * <p>
 * A lookup asks the scopes registered later first, and the scope "DEFAULT" (in memory, always
 * present) last. Changes go to the writable scope registered last; without one to the in-memory
 * scope "SESSION". {@link IPreferences#restrict(String)} gives the nodes of one scope.
 */
public class ScopedPreferencesFactory implements IPreferencesFactory {

	static public final String SCOPE_DEFAULT = "DEFAULT"; //$NON-NLS-1$

	static public final String SCOPE_SESSION = "SESSION"; //$NON-NLS-1$

	private final IPreferences defaults = new MemoryPreferences();

	private String mainName;

	private final Map<String, IPreferences> scopes = new LinkedHashMap<>();

	private final List<String> writableScopes = new ArrayList<>();

	public ScopedPreferencesFactory() {
		super();
	}

	/**
	 * The scope roots in lookup order.
	 */
	synchronized protected List<IPreferences> getLookupRoots() {
		List<IPreferences> result = new ArrayList<>(scopes.values());
		Collections.reverse(result);
		result.add(defaults);
		return result;
	}

	public IPreferences getMain() {
		return mainName == null ? getRoot() : getRoot().node(mainName);
	}

	public String getMainName() {
		return mainName;
	}

	public IPreferences getRoot() {
		return new ScopedPreferences(this, null, ""); //$NON-NLS-1$
	}

	/**
	 * The root of the scope <code>scope</code>, or null if there is no such scope.
	 */
	synchronized protected IPreferences getScopeRoot(String scope) {
		if (SCOPE_DEFAULT.equals(scope)) {
			return defaults;
		}
		return scopes.get(scope);
	}

	/**
	 * The root of the scope that takes changes.
	 */
	synchronized protected IPreferences getWriteRoot() {
		if (writableScopes.isEmpty()) {
			registerPreferences(SCOPE_SESSION, new MemoryPreferences(), true);
		}
		return scopes.get(writableScopes.get(writableScopes.size() - 1));
	}

	/**
	 * Add the scope <code>scope</code> stored as files in the directory <code>locator</code> (see
	 * {@link DirectoryPreferences}).
	 */
	public void registerPreferenceDirectory(String scope, ILocator locator, boolean writable) {
		registerPreferences(scope, new DirectoryPreferences(new File(locator.getFullName())), writable);
	}

	/**
	 * Add (or replace) the scope <code>scope</code>; <code>writable</code> makes it take
	 * changes.
	 */
	synchronized public void registerPreferences(String scope, IPreferences preferences, boolean writable) {
		scopes.remove(scope);
		writableScopes.remove(scope);
		scopes.put(scope, preferences);
		if (writable) {
			writableScopes.add(scope);
		}
	}

	/**
	 * The node name of {@link #getMain()}, e.g. "de.obvara.prefs.common"; without one the main
	 * node is the root.
	 */
	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
}
